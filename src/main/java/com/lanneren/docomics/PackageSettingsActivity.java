/*
 * Lists downloaded packages and lets the user reorder them by dragging. onCreate creates the
 * DownloadedPackageSaver before generatePacks, because each package's order is read from it.
 * generatePacks fills the shared packages list before initRecyclerView hands that same list to
 * PackageReorderAdapter. Each subdirectory of the package directory is one package, described by
 * its meta.json and identified by its folder name. Drags started from the adapter return through
 * onDragStarted to the ItemTouchHelper that initRecyclerView attached.
 */
package com.lanneren.docomics;

import SOLNERIX.DownloadedPackageSaver;
import SOLNERIX.SimpleItemTouchHelperCallback;

import Views.FileManger;

import adapters.PackageReorderAdapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class PackageSettingsActivity extends AppCompatActivity implements PackageReorderAdapter.OnDragStartListener {
    RecyclerView mRecyclerView;
    public static final String TAG = PackageSettingsActivity.class.getSimpleName();
    /**
     * Shared by generatePacks, resortPack and the adapter, and filled and sorted before the
     * adapter is created.
     */
    ArrayList<Api.Package> packages;
    /**
     * Set in initRecyclerView; onDragStarted needs it to be non-null.
     */
    ItemTouchHelper mItemTouchHelper;
    DownloadedPackageSaver downloadedPackageSaver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Package Manger");

        packages = new ArrayList<>();

        downloadedPackageSaver = new DownloadedPackageSaver(this);
        generatePacks();
        initRecyclerView();

    }
    public void initRecyclerView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linear = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linear);
        PackageReorderAdapter adapter = new PackageReorderAdapter(packages, this, this);
        // Stable ids let RecyclerView keep track of each row as items move.
        adapter.setHasStableIds(true);
        mRecyclerView.setAdapter(adapter);
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        // The helper attached here is the one onDragStarted starts drags on.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
                case android.R.id.home: {
                // Up closes the activity; with no break, control still reaches the superclass call
                // for every item.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    private void generatePacks() {
        File packageDir = FileManger.getInstance(this).getPackageDir();
        // packageDir must exist and be readable, because File.list() returns null otherwise.
        List<String> directories = Arrays.asList(packageDir.list());
        for (String folder : directories) {
            File f = new File(packageDir, folder);
            // Plain files are skipped; only folders count as packages.
            if (!f.isDirectory()){
                continue;
            }
            File myFile = new File(f, "meta.json");
            // The file length is only a capacity hint and is 0 for a missing file.
            StringBuilder fileContents = new StringBuilder((int) myFile.length());
            try {
                Scanner scanner = new Scanner(myFile);
                while (scanner.hasNextLine()) {
                    // nextLine drops line terminators, so the lines are joined with no separators.
                    fileContents.append(scanner.nextLine());
                }

                scanner.close();
            } catch (Exception e) {

            }
            String result = fileContents.toString();
            Log.i(TAG, result);
            Api.Package charPack = Api.Package.getPackageFromJSON(result);
            // The folder name becomes the id, which is also the key used to look up the saved
            // order.
            charPack.setId(folder);
            charPack.setOrder(downloadedPackageSaver.getOrderForId(charPack.getId()));
            packages.add(charPack);
        }
        // sort by order
        resortPack();
    }
    private void resortPack(){
        // Sorts ascending by order: orders 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so
        // equal orders keep the directory listing order.
        Collections.sort(packages, new Comparator<Api.Package>() {
            @Override
            public int compare(Api.Package packageA, Api.Package packageB) {
                if (packageA.getOrder() > packageB.getOrder()) {
                    return 1;
                } else if (packageA.getOrder() < packageB.getOrder()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        // The adapter received this activity as its listener, so the row it passes is handed to
        // the helper to begin dragging at once.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
