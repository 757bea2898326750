/*
 * Holds a background change as two link strings: the background being set and the one it replaced.
 * Both are fixed in the constructor and read back through getters.
 */
package Action;

import android.content.Context;

public class ActionAddBackground extends Action {
    private String backgroundLink;
	private String previousBackgroundLink;
   


    /**
     * Both strings are stored as given, null included, so a first background can record a null
     * previous link.
     */
    public ActionAddBackground(Context context,
                               String backgoundLink, String previousBackgroundLink) {
        super(context);
        this.backgroundLink=backgoundLink;
        this.previousBackgroundLink=previousBackgroundLink;
    }

    public String getBackgroundLink() {
        return backgroundLink;
    }

    public String getPreviousBackgroundLink() {
        return previousBackgroundLink;
    }
}
