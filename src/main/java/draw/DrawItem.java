package draw;

import android.graphics.Path;

/**
 * One entry of a drawing, remembering where the touch began.
 */
public class DrawItem extends Path {
    protected float startX;
    protected float startY;

    public DrawItem(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }
}
