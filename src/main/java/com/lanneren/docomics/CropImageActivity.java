/*
 * onCreate decodes the whole picture once into bitmap, which the inner CropView draws and measures
 * against. CropView fits the bitmap into its own size while keeping the aspect ratio, and starts
 * the frame as a centred square of 80% of the shorter side; touches then move or resize the frame
 * within the fitted image. Done maps the frame back to bitmap pixels, cuts that region out and
 * writes it as a PNG named by the current time under LINK_IMAGE_DIR. A picture that cannot be read
 * closes the screen with no result, and a failed save leaves the screen open.
 */
package com.lanneren.docomics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture at "link" (a file://, content:// or asset URI). The frame moves by dragging inside it and
 * resizes by dragging its lower right corner; for a profile picture ("flag" 2) it stays square.
 * Done returns RESULT_OK with "link", the plain path of the cropped picture.
 */
public class CropImageActivity extends AppCompatActivity {
    public static final String TAG = CropImageActivity.class.getSimpleName();
    public static String LINK_IMAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DoComics/images/";
    public static final int FLAG_PROFILE = 2;
    Bitmap bitmap;
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        bitmap = load(getIntent().getExtras().getString("link"));
        // Input that cannot be opened or decoded ends the screen at once without setting a result.
        if (bitmap == null) {
            finish();
            return;
        }
        // Any flag other than FLAG_PROFILE, or no flag at all, gives a free rectangle.
        cropView = new CropView(this, getIntent().getExtras().getInt("flag") == FLAG_PROFILE);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    private Bitmap load(String link) {
        try {
            String asset = "file:///android_asset/";
            InputStream in = link.startsWith(asset) ? getAssets().open(link.substring(asset.length()))
                    : link.startsWith("content://") ? getContentResolver().openInputStream(android.net.Uri.parse(link))
                    : new FileInputStream(link.replace("file://", ""));
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            return b;
        } catch (IOException e) {
            Log.e(TAG, "can't read " + link, e);
            return null;
        }
    }

    private void crop() {
        RectF r = cropView.frameInBitmap();
        // Width and height are at least 1 because createBitmap rejects a zero size; left and top
        // are truncated toward zero.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (int) r.left, (int) r.top,
                Math.max(1, (int) r.width()), Math.max(1, (int) r.height()));
        File dir = new File(LINK_IMAGE_DIR);
        dir.mkdirs();
        // The millisecond name gives each crop its own file.
        File out = new File(dir, System.currentTimeMillis() + ".png");
        try {
            FileOutputStream os = new FileOutputStream(out);
            // PNG is lossless, so the quality value of 100 has no effect.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (IOException e) {
            Log.e(TAG, "can't save the crop", e);
            return;
        }
        Intent result = new Intent();
        result.putExtra("link", out.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Shows the picture fitted to the view and the crop frame over it.
     */
    class CropView extends View {
        final boolean square;
        final RectF image = new RectF();
        final RectF frame = new RectF();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float lastX, lastY;
        boolean resizing;

        CropView(Context context, boolean square) {
            super(context);
            this.square = square;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The smaller ratio wins so the whole picture fits; e.g. a 2000x1000 bitmap in a
            // 1000x1500 view gives scale 0.5 and an image rect of 1000x500 from top 500 to 1000.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // The frame starts square even without square mode; in the example its side is 400,
            // centred at (500, 750).
            float side = Math.min(iw, ih) * 0.8f;
            frame.set(image.centerX() - side / 2, image.centerY() - side / 2, image.centerX() + side / 2, image.centerY() + side / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, null);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press within 60 px of the lower right corner resizes; any other press moves
                // the frame, wherever it lands.
                resizing = Math.hypot(x - frame.right, y - frame.bottom) < 60;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Deltas are taken from the previous event's point, which is saved at the end of
                // every call, the press included.
                float dx = x - lastX, dy = y - lastY;
                if (resizing) {
                    // Keeps the frame at least 40 px wide and tall, with its corner inside the
                    // image; the left and top edges stay put while resizing.
                    frame.right = Math.max(frame.left + 40, Math.min(image.right, frame.right + dx));
                    frame.bottom = Math.max(frame.top + 40, Math.min(image.bottom, frame.bottom + dy));
                    if (square) {
                        // Square mode cuts the longer side down to the shorter, e.g. 300x200
                        // becomes 200x200.
                        float side = Math.min(frame.width(), frame.height());
                        frame.right = frame.left + side;
                        frame.bottom = frame.top + side;
                    }
                } else {
                    // Clamps the delta so the frame stays inside the image: with 30 px between the
                    // image's left edge and the frame, a drag of -50 moves it only -30.
                    dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
                    dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                }
                invalidate();
            }
            lastX = x;
            lastY = y;
            // Returning true keeps the later events of the gesture coming to this view.
            return true;
        }

        /** The frame in the bitmap's own pixels. */
        RectF frameInBitmap() {
            // One factor serves both axes because the fit kept the aspect ratio; e.g. an image
            // rect 1000 wide for a 2000 px bitmap gives scale 2, and a frame 300 px right of the
            // image's left edge maps to bitmap x 600.
            float scale = bitmap.getWidth() / image.width();
            RectF r = new RectF((frame.left - image.left) * scale, (frame.top - image.top) * scale,
                    (frame.right - image.left) * scale, (frame.bottom - image.top) * scale);
            // Clips the region to the bitmap's bounds, so float rounding at an edge cannot push it
            // outside.
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }
    }
}
