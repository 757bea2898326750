/*
 * Draws an isosceles triangle whose apex is the start point and whose base runs along endY.
 */
package draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Triangle extends Shape {

    public Triangle(float startX, float startY) {
        super(startX, startY);
    }

    @Override
    public void draw(Canvas canvas, Paint currentPaint) {
        canvas.drawLine(startX, startY, endX, endY, currentPaint);
        // Mirrors endX about startX for the other base corner: start (100, 50) and end (130, 90)
        // give (70, 90).
        canvas.drawLine(startX, startY, startX - (endX - startX), endY, currentPaint);
        canvas.drawLine(startX - (endX - startX), endY, endX, endY, currentPaint);
    }
}
