/*
 * Loads the rendered slide frames, builds one comic file from them and shows it. A GIF is encoded
 * on a background AsyncTask into comic.gif and then played with Glide; any other type is written
 * at once as a vertical JPEG strip, comic.jpg, while a list shows the frames. The comic field is
 * shared by both paths and by the Next item, which passes its path, type and slide count to
 * MetadataActivity.
 */
package com.lanneren.docomics;

import SOLNERIX.GlideApp;

import Views.FileManger;

import adapters.PreviewJPEGAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shows the slides the editor rendered (FileManger's temp frames) as the comic it will publish:
 * JPEG panels one under the other, or a GIF playing each slide for its time. Next hands the file on
 * to MetadataActivity.
 */
public class PreviewActivity extends AppCompatActivity {
    public static final String TAG = PreviewActivity.class.getSimpleName();
    /** Longer side of a GIF frame, in pixels. */
    static final int GIF_SIZE = 480;
    /**
     * slides, type and frames are set in onCreate and read by both writers; frames holds one
     * decoded bitmap per slide, in slide order.
     */
    int slides;
    String type;
    ArrayList<Bitmap> frames = new ArrayList<>();
    File comic;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Preview");
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        slides = getIntent().getExtras().getInt(MainActivity.SLIDE_COUNT);
        type = getIntent().getExtras().getString(MainActivity.PREVIEW_TYPE);
        FileManger fileManger = FileManger.getInstance(this);
        for (int i = 0; i < slides; i++) {
            frames.add(BitmapFactory.decodeFile(fileManger.getTempFrame(i).getAbsolutePath()));
        }
        // TIMES holds one seconds value per slide, comma separated and read by index, so "1.5,2"
        // gives the first slide 1500 ms and the second 2000 ms.
        final String[] times = getIntent().getExtras().getString(MainActivity.TIMES).split(",");
        // Any type other than exactly "GIF" takes the JPEG path.
        if (type.equals("GIF")) {
            comic = new File(fileManger.getTempDir(), "comic.gif");
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        writeGif(comic, times);
                        return true;
                    } catch (IOException e) {
                        Log.e(TAG, "GIF not made", e);
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean made) {
                    // onPostExecute runs on the main thread; the spinner hides either way, but the
                    // GIF view is only shown when writing succeeded.
                    progressBar.setVisibility(View.GONE);
                    if (made) {
                        ImageView gif = (ImageView) findViewById(R.id.gif);
                        gif.setVisibility(View.VISIBLE);
                        GlideApp.with(PreviewActivity.this).asGif().load(comic).into(gif);
                    }
                }
            }.execute();
        } else {
            comic = new File(fileManger.getTempDir(), "comic.jpg");
            // The JPEG is written on the main thread, so the list only appears once the file is
            // finished.
            writeJpeg(comic);
            progressBar.setVisibility(View.GONE);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new PreviewJPEGAdapter(this, frames));
        }
    }

    /** The panels one under the other, as one picture. */
    private void writeJpeg(File file) {
        // Width comes from the first frame only, so a wider frame is cut at the right and a
        // narrower one leaves white; three 1080×1080 frames give a 1080×3240 strip.
        int width = frames.get(0).getWidth(), height = 0;
        for (Bitmap frame : frames) {
            height += frame.getHeight();
        }
        Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);
        // The new bitmap starts transparent; the white fill keeps uncovered areas white, since
        // JPEG has no alpha.
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, 0, top, null);
            top += frame.getHeight();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            strip.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "JPEG not made", e);
        }
    }

    /** Each slide is a GIF frame shown for its time in seconds. */
    private void writeGif(File file, String[] times) throws IOException {
        Bitmap first = frames.get(0);
        // Shrinks the longer side to GIF_SIZE and never enlarges: 960×540 gives scale 0.5 and a
        // 480×270 GIF, while 400×300 keeps scale 1.
        float scale = Math.min(1f, (float) GIF_SIZE / Math.max(first.getWidth(), first.getHeight()));
        int w = Math.max(1, (int) (first.getWidth() * scale)), h = Math.max(1, (int) (first.getHeight() * scale));
        OutputStream out = new FileOutputStream(file);
        GifEncoder encoder = new GifEncoder(out, w, h, 0);
        // One pixel buffer serves all frames, which works because each frame is scaled to the same
        // w×h.
        int[] pixels = new int[w * h];
        for (int i = 0; i < frames.size(); i++) {
            // Every slide is scaled to the first slide's size, so a slide of another shape is
            // stretched.
            Bitmap frame = Bitmap.createScaledBitmap(frames.get(i), w, h, true);
            Bitmap opaque = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(opaque);
            // Drawing onto white first turns the transparent parts of a slide white before the
            // pixels go to the encoder.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(frame, 0, 0, null);
            opaque.getPixels(pixels, 0, w, 0, 0, w, h);
            long millis = (long) (Double.parseDouble(times[i]) * 1000);
            encoder.addImage(pixels, w, new ImageOptions().setDelay(millis, TimeUnit.MILLISECONDS));
        }
        // finishEncoding has to run while the stream is still open, so it comes before close.
        encoder.finishEncoding();
        out.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Next needs the comic file to exist; the GIF file is created as soon as encoding opens
        // it, before it is complete.
        if (item.getItemId() == R.id.next && comic.exists()) {
            Intent intent = new Intent(this, MetadataActivity.class);
            intent.putExtra("link", comic.getAbsolutePath());
            intent.putExtra("type", type);
            intent.putExtra("slides", slides);
            startActivity(intent);
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
