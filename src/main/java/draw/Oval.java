/*
 * Draws an oval inscribed in the box between the start and end corners.
 */
package draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

public class Oval extends Shape {

    public Oval(float startX, float startY) {
        super(startX, startY);
    }

    @Override
    public void draw(Canvas canvas, Paint currentPaint) {
        // The four-float `drawOval` overload exists only from API 21, so older devices need a
        // `RectF`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            canvas.drawOval(startX, startY, endX, endY, currentPaint);
        else
            canvas.drawOval(new RectF(startX, startY, endX, endY), currentPaint);
    }
}
