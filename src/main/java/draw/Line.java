/*
 * Draws a straight segment from the drag's start point to its current end point with the caller's
 * paint.
 */
package draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Line extends Shape {

    public Line(float startX, float startY) {
        super(startX, startY);
    }

    @Override
    public void draw(Canvas canvas, Paint currentPaint) {
        canvas.drawLine(startX, startY, endX, endY, currentPaint);
    }
}
