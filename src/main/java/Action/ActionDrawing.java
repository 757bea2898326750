/*
 * Abstract subtype grouping actions on drawn paths, such as clear-all and path-added.
 */
package Action;

import android.content.Context;

public abstract class ActionDrawing extends Action {
    public ActionDrawing(Context context) {
        super(context);
    }

}
