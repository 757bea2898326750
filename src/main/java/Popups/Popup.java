/*
 * Builds and drives a dropdown popup that lists image packages in a single-column list and shows
 * the selected package's images in a three-column grid. genratePackages rebuilds the shared
 * package list from three sources: downloaded package folders on storage, asset folders under
 * "images", and the user's exported hand drawings. The constructor calls initView, which wires the
 * window and both lists, and that step needs the package list filled before the image grid picks
 * its first package. show, refresh and refresh(String) each rebuild the list before using it, and
 * a persisted order value sets where each downloaded package appears.
 */
package Popups;

import Api.Package;
import Api.PackageImage;

import EventListner.PopupDismissListner;

import SOLNERIX.DownloadedPackageSaver;
import SOLNERIX.FirebaseLogger;

import Views.FileManger;

import adapters.ImageAdapter;
import adapters.PackageAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanneren.docomics.MarketPlaceActivity;
import com.lanneren.docomics.PackageSettingsActivity;
import com.lanneren.docomics.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Popup {
    /**
     * Package-private, and PopupCharachters declares its own field with this name that hides it
     * there; the methods here always use this one for the image grid.
     */
    ImageAdapter adapter;
    PackageAdapter packageAdapter;
    private RecyclerView mRecyclerViewImages;
    private RecyclerView mRecyclerViewPackages;
    private PopupWindow popupWindow;
    private Context mContext;
    private View layout;
    private LinearLayout camera;
    private LinearLayout web;
    private LinearLayout gallery;
    private int type;
    private ArrayList<String> dataSource;
    /**
     * Passed to PackageAdapter once, in createRecylerViewPackages; genratePackages clears and
     * refills this same instance rather than assigning a new list.
     */
    private ArrayList<Package> packages;
    private PopupDismissListner popupDismissListner;
    private View openMarket;
    private View openSettings;
    public static final String TAG = Popup.class.getSimpleName();
    /**
     * Stores each downloaded package's order by id, plus a running counter of the highest order
     * handed out so far.
     */
    private DownloadedPackageSaver downloadedPackageSaver;


    /**
     * Must be called before the window can be dismissed, because the dismiss listener set in
     * initView calls this listener without a null check.
     */
    public void setPopupDismissListner(PopupDismissListner popupDismissListner) {
        this.popupDismissListner = popupDismissListner;
    }

    /**
     * Refreshes only the image grid; the package list is refreshed separately through
     * packageAdapter.
     */
    public void notifyDateSet() {
        mRecyclerViewImages.getAdapter().notifyDataSetChanged();
    }

    /**
     * The saver is created before initView, since initView reaches genratePackages, which reads
     * and writes package orders through it.
     */
    public Popup(Context context) {
        mContext = context;
        packages = new ArrayList<>();
        downloadedPackageSaver = new DownloadedPackageSaver(context);
        initView();
    }

    /**
     * Rebuilds the package list on each opening, so folders added or removed since the last
     * opening show up; the mContext given to the constructor must be an Activity, because the
     * posted task casts it.
     */
    public void show(final View parent) {
        FirebaseLogger.logEditorEvent(mContext, "popup_characters_opened");
        genratePackages();
        packageAdapter.notifyDataSetChanged();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                parent.getLocationOnScreen(location);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                // The popup fills the screen below the anchor, minus the top bar: a 1920 px tall
                // screen, a 150 px top_view_height and an anchor at y = 200 give a height of 1920
                // - 150 - 200 = 1570 px.
                popupWindow.setHeight(height - mContext.getResources().getDimensionPixelSize(R.dimen.top_view_height) - location[1]);
                popupWindow.showAsDropDown(parent);
            }
        }, 1);
    }

    /**
     * Inflates character_menu and sets up both buttons, the window and both lists; the two lists
     * are built last because they read views from this layout.
     */
    public void initView() {
        layout = ((LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.character_menu, null);
        openMarket = layout.findViewById(R.id.market_place);
        openMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MarketPlaceActivity.class);
                // The market button opens the marketplace but leaves the popup open, unlike the
                // settings button below.
                mContext.startActivity(intent);
            }
        });
        openSettings = layout.findViewById(R.id.settings);
        openSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseLogger.logEvent(mContext, "open_pack_manger");
                Intent intent = new Intent(mContext, PackageSettingsActivity.class);
                mContext.startActivity(intent);
                // Dismissing here also fires the dismiss listener, so the editor's close event is
                // logged after the settings screen starts.
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setClippingEnabled(true);



        // Focusable, so the popup takes input while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FirebaseLogger.logEditorEvent(mContext, "popup_characters_closed");
                popupDismissListner.OnPopUpDismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The package list must be built first: createRecyclerView selects packages.get(0), which
        // only exists after genratePackages has filled the list.
        createRecylerViewPackages();
        createRecyclerView();
    }

    /**
     * Puts the package's images into the grid and sets the adapter type to 0 for INTERNAL packages
     * and to 1 for any other type.
     */
    public void setPackage(Package current) {
        adapter.setImages(current.getImages());
        if (current.getPType() == Package.PackageType.INTERNAL) {
            Log.i("HELLP", "INTENT");
            adapter.setType(0);
        } else {
            Log.i("HELLP", "ENTENT");
            adapter.setType(1);
        }
        adapter.notifyDataSetChanged();

    }

    public void createRecylerViewPackages() {
        mRecyclerViewPackages = (RecyclerView) layout.findViewById(R.id.recycler_view_pack);
        // One span laid out vertically gives a single column of packages.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerViewPackages.setLayoutManager(layoutManager);
        genratePackages();
        packageAdapter = new PackageAdapter(packages, mContext, this);
        mRecyclerViewPackages.setAdapter(packageAdapter);
    }

    /**
     * Sorts in place by ascending order; Collections.sort is stable, so packages with equal order
     * keep their relative positions.
     */
    public void resortPack() {
        Collections.sort(packages, new Comparator<Package>() {
            public int compare(Package z1, Package z2) {
                if (z1.getOrder() > z2.getOrder())
                    return 1;
                if (z1.getOrder() < z2.getOrder())
                    return -1;
                return 0;
            }
        });
    }

    /**
     * The list is cleared first, so each call rebuilds it from scratch; a failure inside one
     * downloaded package only skips that package.
     */
    public void genratePackages() {
        packages.clear();
        File pack = FileManger.getInstance(mContext).getPackageDir();
        List<String> dirs = (Arrays.asList(pack.list()));
        for (String packageDir : dirs) {
            try {
                // Each downloaded package is a folder holding an images subfolder and an icon.png;
                // if the images folder does not exist, list() returns null and the exception
                // handler skips the package.
                File imgDir = new File(pack.getAbsolutePath() + "/" + packageDir + "/images");
                Log.v("hello", "isDir");
                ArrayList<String> imageLinks = new ArrayList<>();
                String[] imagesInPackages = imgDir.list();
                for (int i = 0; i < imagesInPackages.length; i++) {
                    imageLinks.add("file://" + pack.getAbsolutePath() + "/" + packageDir + "/images/" + imagesInPackages[i]);
                }

                Package pa = new Package(packageDir, Package.PackageType.EXTERNAL, "file://" + pack.getAbsolutePath() + "/" + packageDir + "/icon.png", imageLinks);

                // A result of -1 means the id has no stored order yet; it then receives the next
                // counter value, for example latest 5 gives 6, and both the counter and the id's
                // order are saved.
                int order = downloadedPackageSaver.getOrderForId(pa.getId());
                if (order == -1) {
                    int latsetOrder = downloadedPackageSaver.getLatestPackageOrder() + 1;
                    downloadedPackageSaver.setLatestCounter(latsetOrder);
                    pa.setOrder(latsetOrder);
                    downloadedPackageSaver.setOrderForId(pa.getId(), latsetOrder);

                } else {
                    pa.setOrder(order);
                }
                Log.i(TAG, pa.getOrder()+" "+pa.getId());
                packages.add(pa);
                // Sorting after each addition keeps the downloaded packages ascending by order at
                // every step.
                resortPack();

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        try {
            String[] images = mContext.getAssets().list("images");
            for (int i = 0; i < images.length; i++) {
                try {
                    String[] strings = mContext.getAssets().list("images/" + images[i]);
                    for (int j = 0; j < strings.length; j++) {
                        strings[j] = "file:///android_asset/images/" + images[i] + "/" + strings[j];
                    }
                    // The id comes from the folder's index in the asset listing, so it changes if
                    // the asset folders change.
                    Package p = new Package("abc" + i, Package.PackageType.INTERNAL, strings);
                    // These are appended after the last sort in this method, so their list
                    // position comes from append order, after all downloaded packages.
                    p.setOrder(999999);
                    packages.add(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("TAG", images[i]);
            }

            // Only files whose name contains "export" in the private handDraw folder count as
            // drawings.
            File mydir = mContext.getDir("handDraw", Context.MODE_PRIVATE); //Creating an internal dir;
            List<String> links = (Arrays.asList(mydir.list()));
            ArrayList<String> imageLinks = new ArrayList<>();
            for (String li : links) {
                if (li.contains("export")) {
                    imageLinks.add("file://" + mydir.getAbsolutePath() + "/" + li);
                }
            }
            // Reverses the directory listing order; File.list guarantees no particular order.
            Collections.reverse(imageLinks);
            // The drawings package is always added last, with a fixed asset icon, even when it has
            // no images.
            packages.add(new Package("mydrawings", Package.PackageType.INTERNAL, "file:///android_asset/images/draw.png", imageLinks));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        genratePackages();
        // The selected position can lie past the rebuilt list when packages were removed; the
        // last package is taken then.
        setPackage(packages.get(Math.min(packageAdapter.getSelectedPosition(), packages.size() - 1)));
    }

    /**
     * Selects the package whose id matches, scrolls to it and marks it selected in the package
     * adapter; with no match it falls back like refresh().
     */
    public void refresh(String id) {
        genratePackages();
        for (int i = 0; i < packages.size(); i++) {
            if (id.equals(packages.get(i).getId())) {
                setPackage(packages.get(i));
                ((PackageAdapter) mRecyclerViewPackages.getAdapter()).setSelectedPosition(i);
                mRecyclerViewPackages.getAdapter().notifyDataSetChanged();
                mRecyclerViewPackages.getLayoutManager().scrollToPosition(i);
                Log.v("HERE", "fffffff");
                return;
            }
        }
        // Clamping keeps the index inside the rebuilt list: a selected position of 7 with 5
        // packages selects index 4.
        setPackage(packages.get(Math.min(packageAdapter.getSelectedPosition(), packages.size() - 1)));
    }

    public void createRecyclerView() {
        mRecyclerViewImages = (RecyclerView) layout.findViewById(R.id.recycler_view);
        // Three spans laid out vertically give a three-column image grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerViewImages.setLayoutManager(layoutManager);
        ArrayList<PackageImage> packageImages = new ArrayList<>();
        // The adapter starts empty; setPackage then loads the first package's images into it.
        adapter = new ImageAdapter(packageImages, mContext);
        mRecyclerViewImages.setAdapter(adapter);
        // Requires at least one package, which normally holds because the drawings package is
        // always appended unless the asset listing fails.
        setPackage(packages.get(0));





    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getDataSource() {
        return dataSource;
    }

    public void setDataSource(ArrayList<String> dataSource) {
        this.dataSource = dataSource;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Dismissing runs the dismiss listener set in initView, which logs the close event and
     * notifies popupDismissListner.
     */
    public void dismiss() {
        popupWindow.dismiss();

    }
}
