/*
 * Records a flip of a view as its scale before and after, plus which axis was flipped, given by
 * the HORIZANTAL or VERTICAL constant.
 */
package Action;

import android.content.Context;
import android.view.View;

public class ActionFlipChange extends Action {
    public static final int HORIZANTAL = 1;
    public static final int VERTICAL = 2;

    private View view;
    private float oldScale;
    private float newScale;
    /**
     * Expected to be HORIZANTAL (1) or VERTICAL (2); any other int is stored unchecked.
     */
    private int type;


    public ActionFlipChange(Context context,float oldScale, float newScale, int type, View view) {
        super(context);
        this.view=view;
        this.oldScale=oldScale;
        this.newScale=newScale;
        this.type=type;

    }

    public float getNewScale() {
        return newScale;
    }

    public float getOldScale() {
        return oldScale;
    }

    public View getView() {
        return view;
    }

    public int getType() {
        return type;
    }
}
