/*
 * Records a combined rotation and scale change of a view, holding the old and new angle in radians
 * and the old and new scale.
 */
package Action;

import android.content.Context;
import android.view.View;

public class ActionRotateAndZoom extends Action {
    private float radians;
    private float scaleSize;
    private View view;
    private float oldRadians;
    private float oldScale;

    /**
     * The arguments alternate old and new values: oldRadians, radians, oldScale, scaleSize. Here
     * radians and scaleSize are the new values.
     */
    public ActionRotateAndZoom(Context context, float oldRadians, float radians,float oldScale, float scaleSize, View view) {
        super(context);
        this.radians=radians;
        this.scaleSize=scaleSize;
        this.view=view;
        this.oldRadians=oldRadians;
        this.oldScale=oldScale;
    }

    public float getOldRadians() {
        return oldRadians;
    }

    public float getOldScale() {
        return oldScale;
    }

    public float getRadians() {
        return radians;
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public View getView() {
        return view;
    }
}
