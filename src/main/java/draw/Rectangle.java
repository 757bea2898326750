/*
 * Draws an axis-aligned rectangle between the start and end corners.
 */
package draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Rectangle extends Shape {

    public Rectangle(float startX, float startY) {
        super(startX, startY);
    }

    @Override
    public void draw(Canvas canvas, Paint currentPaint) {
        canvas.drawRect(startX, startY, endX, endY, currentPaint);
    }
}
