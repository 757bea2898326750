/*
 * Drawing action that records a path, the paint it was drawn with and the index it was inserted
 * at.
 */
package Action;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;

public class ActionPathAdded extends ActionDrawing {
    Path path;
    int atIndex;
    Paint paint;

    /**
     * Leaves path and paint null and atIndex at 0, so the getters return those defaults.
     */
    public ActionPathAdded(Context context) {
        super(context);
    }

    public ActionPathAdded(Context context, Path path, Paint paint, int atIndex) {
        super(context);
        this.path = path;
        this.atIndex = atIndex;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public int getAtIndex() {
        return atIndex;
    }

    public Paint getPaint() {
        return paint;
    }
}
