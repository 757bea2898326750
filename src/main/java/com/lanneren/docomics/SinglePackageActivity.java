/*
 * Shows a store package that arrives as JSON in the "data" extra, previews its images in a
 * four-column grid and puts its download behind a rewarded video ad. onCreate parses the package,
 * takes the shared ad from App and registers itself as the reward listener. It then asks
 * DownloadedPackageSaver whether this id and version are already stored, which decides whether the
 * download or the unwind button is shown. A download click either shows the ad at once or polls
 * for it on a background thread, then shows it or downloads directly. download() writes a zip
 * through DownloadFileAsync, and its callback unzips it, records the id and version, and reveals
 * the unwind button that sends the id back to MainActivity.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.PackageImage;

import EventListner.ADRewardedListner;

import SOLNERIX.Decompress;
import SOLNERIX.DownloadedPackageSaver;
import SOLNERIX.FirebaseLogger;
import SOLNERIX.GlideApp;

import Views.FileManger;

import adapters.PackageImageAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.bluzwong.swipeback.SwipeBackActivityHelper;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class SinglePackageActivity extends AppCompatActivity implements ADRewardedListner {

    /**
     * Gives the screen swipe-to-go-back with parallax. Back presses go through helper.finish so
     * its exit animation runs.
     */
    SwipeBackActivityHelper helper = new SwipeBackActivityHelper();
    ImageView banner;
    Button download;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    TextView size;
    TextView name;

    ArrayList<PackageImage> packageImages;
    Api.Package aPackage;
    String data;
    Button unwind;
    DownloadedPackageSaver downloadedPackageSaver;
    ProgressBar percantage;
    /**
     * Shared between the UI thread and the ad-polling thread. It is cleared when the ad turns out
     * to be loaded or in onDestroy, and either one ends the poll loop at its next check.
     */
    boolean waitAd = false;
    private RewardedVideoAd mAd;
    ProgressBar progressBarWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_package);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        helper.setEdgeMode(false).setParallaxMode(true).setParallaxRatio(3).setNeedBackgroundShadow(true).init(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The ad object and its reward callback live in App. Registering this activity means a
        // completed rewarded view reaches onADRewarded, which starts the download.
        mAd = ((App) getApplication()).getVideoAd();
        ((App) getApplication()).setAdRewardedListner(this);
        initUIComp();
        data = getIntent().getExtras().getString("data");
        Gson gson = new Gson();
        aPackage = gson.fromJson(data, Api.Package.class);
        FirebaseLogger.logEvent(this,"view_pack","view_pack_"+aPackage.getId());
        downloadedPackageSaver = new DownloadedPackageSaver(this);
        // UP_TO_DATE hides download and shows unwind. NEED_UPDATE keeps download visible but
        // relabels it. Any other state leaves the layout as inflated.
        DownloadedPackageSaver.package_state packagestate= downloadedPackageSaver.checkIFPackExist(aPackage.getId(), aPackage.getVersion());
        if( packagestate== DownloadedPackageSaver.package_state.UP_TO_DATE){
            download.setVisibility(View.GONE);
            unwind.setVisibility(View.VISIBLE);
        }else if(packagestate== DownloadedPackageSaver.package_state.NEED_UPDATE){
            download.setText("Update Package");
        }

        getSupportActionBar().setTitle(aPackage.getTitle());
        fill();
        getPackageImages();
    }

    @Override
    protected void onDestroy() {
        // Stops a running poll loop early. The loop's final UI-thread step still runs once after
        // that.
        waitAd = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the up arrow through onBackPressed so the swipe-back helper closes the
            // screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        helper.finish();
    }

    public void initUIComp() {
        banner = (ImageView) findViewById(R.id.banner);
        download = (Button) findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button before the ad check keeps a second tap from starting another
                // poll while one is waiting.
                download.setVisibility(View.GONE);
                progressBarWait.setVisibility(View.VISIBLE);
                if (mAd.isLoaded()) {
                    progressBarWait.setVisibility(View.GONE);
                    download.setVisibility(View.VISIBLE);
                    mAd.show();
                } else {
                    // Must be set before the thread starts, or the loop would not run at all.
                    waitAd = true;
                    // poll a few seconds for the ad, then show it or download directly
                    Thread tt = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int c = 0;
                            // c runs from 0 to 3 inclusive, so the wait is at most four one-second
                            // sleeps. The loaded-ad check is posted to the UI thread, so the
                            // cleared flag may only be seen one pass later.
                            while (waitAd && c <= 3) {
                                // An interrupted sleep is swallowed and skips c++, so that pass
                                // does not count toward the limit.
                                try {
                                    Thread.sleep(1000);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mAd.isLoaded()) {
                                                waitAd = false;
                                            }
                                        }
                                    });
                                    c++;
                                } catch (Exception e) {
                                }
                            }
                            // Runs once the wait ends. With a loaded ad the button comes back and
                            // the ad is shown, and the download then waits for onADRewarded. If
                            // show throws or no ad loaded in time, the package downloads without
                            // an ad.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarWait.setVisibility(View.GONE);
                                    if (mAd.isLoaded()) {
                                        download.setVisibility(View.VISIBLE);
                                        try {
                                            mAd.show();
                                        } catch (Exception e) {
                                            download();
                                        }
                                    } else {
                                        download();
                                    }
                                }
                            });
                        }
                    });
                    tt.start();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        name = (TextView) findViewById(R.id.name);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBarWait = (ProgressBar) findViewById(R.id.progressbar_wait_ad);
        percantage = (ProgressBar) findViewById(R.id.percantage);
        size = (TextView) findViewById(R.id.size);
        unwind = (Button) findViewById(R.id.unwind);
        unwind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SinglePackageActivity.this, MainActivity.class);
                // CLEAR_TOP reuses a MainActivity already in the task and drops the activities
                // above it. The package id is handed over as "newpack".
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("newpack", aPackage.getId());
                startActivity(intent);
            }
        });
    }

    public void fill() {
        // Glide loads the banner URL asynchronously, scaled to fit inside the view.
        GlideApp.with(this).load(aPackage.getBanner_url()).fitCenter().into(banner);
        name.setText(aPackage.getName());
        size.setText(aPackage.getSize_formatted());
    }

    public void getPackageImages() {
        // Only success hides the spinner and fills the grid. An error or a lost connection leaves
        // the spinner showing and the grid empty.
        Connection.previewPackage(this, aPackage.getId(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                packageImages = PackageImage.getPackageImagesFromJSON(result);
                initRecyclerView();
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onError(Object result) {

            }

            @Override
            public void onInternetConnectionFailed() {

            }
        });

    }

    public void initRecyclerView() {
        // Four preview images per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        PackageImageAdapter packageImageAdapter = new PackageImageAdapter(packageImages, this);
        recyclerView.setAdapter(packageImageAdapter);
    }

    @Override
    public void onADRewarded() {
        // Reached through the listener registered with App once the user earns the reward.
        download();
    }

    public void download() {
        download.setVisibility(View.GONE);
        percantage.setVisibility(View.VISIBLE);
        // The zip goes to <package dir>/<id>.zip. For id "42" that is ".../42.zip", and an older
        // zip with the same name is overwritten.
        DownloadFileAsync downloadFileAsync = new DownloadFileAsync(FileManger.getInstance(this).getPackageDir().getAbsolutePath() + "/" + aPackage.getId() + ".zip", this, new PostDownload() {
            @Override
            public void downloadDone(File fd) {
                Log.v("TAGrrr", fd.getAbsolutePath());
                Toast.makeText(SinglePackageActivity.this, "Done", Toast.LENGTH_LONG).show();
                Decompress decompress = new Decompress(SinglePackageActivity.this, fd);
                // Unzip is called synchronously inside the callback, before the progress bar is
                // hidden.
                decompress.unzip();
                percantage.setVisibility(View.GONE);
                unwind.setVisibility(View.VISIBLE);
                Log.v("TTA",aPackage.getVersion()+"");
                // Saved only after the unzip step. The next visit's checkIFPackExist then reports
                // this version and shows unwind.
                downloadedPackageSaver.savePackage(aPackage.getId(), aPackage.getVersion());
                FirebaseLogger.logEvent( SinglePackageActivity.this,"download_pack","download_pack_"+aPackage.getId());
            }
        });
        // The id replaces ":id" in the route. For id "42" the request goes to BASE_URL +
        // "store/42/download".
        downloadFileAsync.execute(Connection.BASE_URL + "store/:id/download".replace(":id", aPackage.getId()));

    }

    /**
     * An inner class, so onProgressUpdate and onPostExecute can reach the activity's percantage
     * bar and download button directly.
     */
    public class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        private static final String TAG = "DOWNLOADFILE";
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private Context context;
        private PostDownload callback;
        private File file;
        private FileDescriptor fd;
        private String downloadLocation;

        public DownloadFileAsync(String downloadLocation, Context context, PostDownload callback) {
            this.context = context;
            this.callback = callback;
            this.downloadLocation = downloadLocation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                // Asking for identity encoding makes the reported content length match the raw
                // bytes that are read, so the percentage can reach 100.
                conexion.setRequestProperty("Accept-Encoding", "identity");
                conexion.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                double lenghtOfFile = conexion.getContentLength();
                // The length is kept as a double, so 100 * total / length is a floating division.
                // For example, 512 of 2048 bytes gives 25.0, which is published as 25.
                Log.d(TAG, "Length of the file: " + lenghtOfFile);
                // Bytes are read through url.openStream(), which is a separate connection from
                // conexion, used here only for the length.
                InputStream input = new BufferedInputStream(url.openStream());
                this.file = new File(this.downloadLocation);
                // A new FileOutputStream truncates any existing file at this path before writing.
                FileOutputStream output = new FileOutputStream(file);
                Log.d(TAG, "file saved at " + file.getAbsolutePath());
                fd = output.getFD();
                // Reads in 1024-byte chunks and publishes progress after each chunk, before the
                // chunk is written to the file.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    Log.v("TTTT", 100 * total / lenghtOfFile + "");
                    publishProgress((int) (100 * total / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

                // Returning the path marks success. Any exception falls through to null, which
                // onPostExecute treats as a failure.
                return downloadLocation;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.v("TT", progress.toString() + " " + progress[0]);
            // Receives 0–100 values from doInBackground on the UI thread.
            percantage.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String saved) {
            // The callback gets the file only when the transfer finished; after a failure the
            // download button comes back.
            if (saved == null) {
                percantage.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
            } else if (callback != null) {
                // file is the File created in doInBackground, pointing at downloadLocation.
                callback.downloadDone(file);
            }
        }
    }

    /**
     * Callback that DownloadFileAsync calls on the UI thread with the finished zip, only after a
     * successful transfer.
     */
    public interface PostDownload {
        public void downloadDone(File downloadedFile);
    }
}
