package draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A figure spanned by a drag from the start point to the end point; it draws itself.
 */
public abstract class Shape extends DrawItem {
    protected float endX;
    protected float endY;

    public Shape(float startX, float startY) {
        super(startX, startY);
        endX = startX;
        endY = startY;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public abstract void draw(Canvas canvas, Paint paint);
}
