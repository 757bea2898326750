/*
 * Draws a five-pointed star centred on the start point. `draw` rebuilds the star's own path from
 * the current end point, then strokes or fills it.
 */
package draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Star extends Shape {

    public Star(float startX, float startY) {
        super(startX, startY);
    }

    @Override
    public void draw(Canvas canvas, Paint currentPaint) {
        // The outer radius is the distance from start to end, and the inner radius is half of it.
        double r = Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2));
        setStar(this, startX, startY, (float) r, (float) r / 2, 5);
        canvas.drawPath(this, currentPaint);
    }


    public void setStar(Star path, float ox, float oy, float r, float ir, int numOfPt) {

        // For five points each section is 72 degrees: outer vertices sit at 0, 72, 144 and so on,
        // and inner vertices halfway between them.
        double section = 2.0 * Math.PI / numOfPt;

        // Clears earlier geometry so each redraw does not append another star.
        path.reset();
        path.moveTo((float) (ox + r * Math.cos(0)), (float) (oy + r * Math.sin(0)));
        path.lineTo((float) (ox + ir * Math.cos(0 + section / 2.0)),
                (float) (oy + ir * Math.sin(0 + section / 2.0)));

        for (int i = 1; i < numOfPt; i++) {
            path.lineTo((float) (ox + r * Math.cos(section * i)), (float) (oy + r * Math.sin(section * i)));
            path.lineTo((float) (ox + ir * Math.cos(section * i + section / 2.0)),
                    (float) (oy + ir * Math.sin(section * i + section / 2.0)));
        }
        path.close();
    }
}
