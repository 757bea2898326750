/*
 * Drawing action that keeps the lists of paths and paints present when everything was cleared, so
 * they can be read back later.
 */
package Action;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class ActionClearAll extends ActionDrawing {
    List<Path> pathList;
    List<Paint> paintList;

    /**
     * Stores the given list references directly, so later changes the caller makes through the
     * same lists also show up here.
     */
    public ActionClearAll(Context context, List<Path> pathList, List<Paint> paintList) {
        super(context);
        this.pathList = pathList;
        this.paintList = paintList;
    }

    public List<Paint> getPaintList() {
        return paintList;
    }

    public List<Path> getPathList() {
        return pathList;
    }
}
