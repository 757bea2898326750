/*
 * Stamps a bitmap texture along its own path, which `PathMeasure` requires to be a `Path`. The
 * four-argument `draw` walks from a given length to the current path end, stamping the texture and
 * recording each stamp's corner and rotation in `points`. The two-argument `draw` repaints those
 * recorded stamps when `picture` is null and otherwise plays `picture` back. `getPathLength` gives
 * the length a later call can resume from, so only the newly added segment is stamped.
 */
package draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.Picture;
import android.util.Log;

import java.util.ArrayList;

public class BrushBitmap extends Shape {

    public static final String TAG = BrushBitmap.class.getSimpleName();
    Bitmap texture;
    Context context;
    Matrix mMatrix = new Matrix();
    Canvas temp;
    Picture picture = null;
    ArrayList<Point> points;
    BrushConfig config;

    /**
     * The path starts at the start point because `reset` runs before `moveTo`.
     */
    public BrushBitmap(Context context, float startX, float startY, Bitmap texture, BrushConfig config) {
        super(startX, startY);
        this.texture = texture;
        points = new ArrayList<Point>();
        reset();
        moveTo(startX, startY);
        this.config = config;
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Replays the stored stamps with the same scale, rotation pivot and corner translation
        // used when they were first stamped.
        if (picture == null) {
            Log.i(TAG, "called from pontes");
            PathMeasure pm = new PathMeasure(this, false);
            // Scales the texture so its width equals the stroke width, for example a 20 stroke on
            // a 40-pixel texture gives 0.5.
            float scale = paint.getStrokeWidth() / texture.getWidth();
            float yOffset = (texture.getHeight() / 2.0f) * scale;
            for (Point point : points) {
                mMatrix.reset();
                mMatrix.setScale(scale, scale);
                mMatrix.postRotate(point.getRotation(), (paint.getStrokeWidth() / 2), yOffset);
                float aCoordinates[] = {0f, 0f};
                mMatrix.postTranslate(point.getX(), point.getY());
                canvas.drawBitmap(texture, mMatrix, paint);
            }
        } else {
            Log.i(TAG, "" + System.currentTimeMillis());
            picture.draw(canvas);
            Log.i(TAG, "" + System.currentTimeMillis());
        }
        Log.i(TAG, points.size() + " ");
    }

    /**
     * Stamps from distance `length` to the path's current end; `isNew` is not read here.
     */
    public void draw(Canvas canvas, Paint paint, float length, boolean isNew) {
        PathMeasure pm = new PathMeasure(this, false);
        // If the path is no longer than `length`, this is negative and no stamp is made.
        float diffe = pm.getLength() - length;
        float scale = paint.getStrokeWidth() / texture.getWidth();
        float yOffset = (texture.getHeight() / 2.0f) * scale;
        Log.i(TAG, diffe + "diffe");
        // The stamp spacing is stroke width divided by `brushDistance`, for example 20 / 4 = 5, so
        // a `diffe` of 12 stamps at offsets 0, 5 and 10. A `brushDistance` of zero gives an
        // infinite step, leaving one stamp.
        for (float i = 0f; i <= diffe; i += paint.getStrokeWidth() / config.brushDistance) {
            Log.i(TAG, length + i + " " + (paint.getStrokeWidth() / config.brushDistance));
            mMatrix.reset();
            mMatrix.setScale(scale, scale);
            float rotation = 0f;
            // Without random mode, rotation stays 0 and is recorded as 0 for replay.
            if (config.isRandom) {
                rotation = (float) (Math.random() * 360f);
                mMatrix.postRotate(rotation, (paint.getStrokeWidth() / 2), yOffset);
            }
            float aCoordinates[] = { 0f, 0f};
            pm.getPosTan(length + i, aCoordinates, null);
            // Shifts by half the scaled texture size so the stamp is centred on the path point.
            mMatrix.postTranslate(aCoordinates[0] - (texture.getWidth() * scale / 2), aCoordinates[1] - (texture.getHeight() * scale / 2));
            // Stores the stamp's top-left corner and rotation so the two-argument `draw` can
            // repaint it.
            points.add(new Point(aCoordinates[0] - (texture.getWidth() * scale / 2), aCoordinates[1] - (texture.getHeight() * scale / 2), rotation));
            canvas.drawBitmap(texture, mMatrix, paint);
        }
        Log.i("LAST LENGTH", pm.getLength() + "");
    }

    public float getPathLength() {
        PathMeasure pm = new PathMeasure(this, false);
        return pm.getLength();
    }

    class Point {

        float x, y, rotation;

        public Point(float x, float y, float rotation) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public float getRotation() {
            return rotation;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class BrushConfig {

        float brushDistance;
        boolean isRandom;

        public BrushConfig(float brushDistance, boolean isRandom) {
            this.brushDistance = brushDistance;
            this.isRandom = isRandom;
        }

        public float getBrushDistance() {
            return brushDistance;
        }

        public boolean isRandom() {
            return isRandom;
        }
    }
}
