/*
 * Shows a drop-down popup that lists the current artboard's layers in a RecyclerView backed by
 * LayerAdapter, with drag reordering through ItemTouchHelper. The select, merge, duplicate and
 * delete buttons act on the adapter's selected index against Manger's current ArtBord, then
 * regenerate the thumbnails and refresh the list. Merging draws two layers onto one bitmap, trims
 * it to its visible pixels, saves it as a hand-drawn layer and records an ActionMerge. show
 * registers two broadcast receivers, one for added artboard items and one for the tutorial, and
 * the dismiss listener unregisters both. show must therefore run before dismissal, and
 * setPopupDismissListner must be called first, since onDismiss calls that listener without a null
 * check.
 */
package Popups;

import Action.ActionMerge;

import EventListner.PopupDismissListner;
import EventListner.ShouldScrollListner;

import SOLNERIX.DensityUtil;
import SOLNERIX.FirebaseLogger;
import SOLNERIX.PositionedBitmap;
import SOLNERIX.SimpleItemTouchHelperCallback;

import Views.ArtBord;
import Views.ArtBordDrawbleHandDraw;
import Views.ArtbordItem;
import Views.FileManger;
import Views.Manger;

import adapters.LayerAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lanneren.docomics.R;
import com.lanneren.docomics.customviews.StickerView;

import java.util.Arrays;

public class PopupLayers implements ShouldScrollListner, LayerAdapter.OnDragStartListener {
    public static final String TAG = PopupLayers.class.getSimpleName();
    private PopupWindow popupWindow;
    private View mLayout;
    private ImageView select, merge, delete;
    private RecyclerView mRecyclerView;
    private Manger manger;
    private Context mContext;
    private ArtBord artBord;
    LayerAdapter adapter;
    ItemTouchHelper mItemTouchHelper;
    private PopupDismissListner popupDismissListner;
    private ImageView copy;
    /**
     * Refreshes the list whenever an artboard item is added while the popup is open; any exception
     * thrown by the refresh is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    };


    @Override
    public void onShouldScroll(int newPosition) {
        // Scrolls the list to the position reported through ShouldScrollListner.
        mRecyclerView.scrollToPosition(newPosition);
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        // The adapter reports the start of a drag through this callback, and mItemTouchHelper
        // takes over the drag of that row.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * artBord is captured once here and handed to the adapter, while the button handlers call
     * manger.getCurrentArtBord() anew on each click.
     */
    public PopupLayers(Context context) {
        // get manger
        manger = Manger.getInstance(context);
        // set the context
        mContext = context;
        // get artborItem
        artBord = manger.getCurrentArtBord();
        // set te view initaial config
        setViewConfig();
        // init
        initUiComp();
    }


    // set the initial config
    public void setViewConfig() {
        // covert xml to view type
        mLayout = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_layers, null);
        // set view as popup window
        popupWindow = new PopupWindow(mContext);
        // set the view in popup
        popupWindow.setContentView(mLayout);
        // set the width
        popupWindow.setWidth((int) mContext.getResources().getDimension(R.dimen.layer_popup_width));
        // set the focus able to write with you keyboard
        popupWindow.setFocusable(true);
        // draw the background
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // add dismss listner
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Unregistering a receiver that was never registered throws, so dismissing the
                // popup is only sound after show has registered both receivers.
                FirebaseLogger.logEditorEvent(mContext, "layers_closed");
                // call the listner and say that the popup dismissed
                popupDismissListner.OnPopUpDismiss();
                mContext.unregisterReceiver(receiver);
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiverTutorial);
            }
        });
    }

    public void setPopupDismissListner(PopupDismissListner popupDismissListner) {
        this.popupDismissListner = popupDismissListner;
    }

    public void initUiComp() {
        select = (ImageView) mLayout.findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 and the -1 that means no selection are both rejected, so only layers
                // from index 1 up can be selected.
                if (adapter.getSelectedIndex() > 0) {
                    FirebaseLogger.logEditorEvent(mContext, "layers_item_select");
                    manger.getCurrentArtBord().selectViewAtIndex(adapter.getSelectedIndex());
                    popupWindow.dismiss();
                }
            }
        });

        merge = (ImageView) mLayout.findViewById(R.id.merge);
        // A 180-degree rotation with zero duration flips the merge icon at once, without any
        // visible animation.
        merge.animate().rotation(180).setDuration(0).start();
        merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the selected layer and the one below it must be at index 1 or higher; for
                // example, selecting 3 merges layer 3 down into layer 2.
                if (adapter.getSelectedIndex() > 1) {
                    FirebaseLogger.logEditorEvent(mContext, "layers_items_merged");
                    mergeDown(adapter.getSelectedIndex(), adapter.getSelectedIndex() - 1);
                }
            }
        });
        copy = (ImageView) mLayout.findViewById(R.id.duplicate);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getSelectedIndex() > 0) {
                    FirebaseLogger.logEditorEvent(mContext, "layers_item_copy");
                    // After duplication the thumbnails are regenerated before the notify, so the
                    // new row draws with an image.
                    manger.getCurrentArtBord().duplicateViewAtIndex(adapter.getSelectedIndex());
                    ((LayerAdapter) mRecyclerView.getAdapter()).generateBitmaps();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        delete = (ImageView) mLayout.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getSelectedIndex() > 0) {
                    FirebaseLogger.logEditorEvent(mContext, "layers_item_delete");
                    manger.getCurrentArtBord().deleteAtIndex(adapter.getSelectedIndex());
                    ((LayerAdapter) mRecyclerView.getAdapter()).generateBitmaps();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    // The selection is cleared to -1 after a delete, so the index cannot point at
                    // a removed layer or its neighbour.
                    adapter.setSelectedIndex(-1);
                }
            }
        });
        mRecyclerView = (RecyclerView) mLayout.findViewById(R.id.recycler_view);
        createRecylerView();
    }

    // called when the user tap on the layers button
    public void show(final View parent, final View anchor) {

        // The tutorial receiver goes through LocalBroadcastManager, while receiver below is
        // registered on the context, matching the two ways they are unregistered on dismiss.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiverTutorial, new IntentFilter("intent.action.tutorial"));
        FirebaseLogger.logEditorEvent(mContext, "layers_opened");
        try {
            ((LayerAdapter) mRecyclerView.getAdapter()).generateBitmaps();
            mRecyclerView.getAdapter().notifyDataSetChanged();

        } catch (Exception e) {

        }

        // The sizing and showing are posted to run later on the same thread rather than inline,
        // and the anchor's screen position is read only when that runnable runs.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeight = metrics.heightPixels;
                int screenWidth = metrics.widthPixels;
                // Height is the screen height minus twice top_view_height minus the anchor's y;
                // for example 1920 − 2×150 − 300 = 1320 pixels. mContext must be an Activity for
                // the display lookup above.
                popupWindow.setHeight(screenHeight - (mContext.getResources().getDimensionPixelSize(R.dimen.top_view_height) * 2) - location[1]);
                popupWindow.showAsDropDown(parent);
            }
        }, 1);

        mContext.registerReceiver(receiver, new IntentFilter("intent.action.add.artborditem"));
    }


    // set up the layers list with drag-to-reorder support
    public void createRecylerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new LayerAdapter(mContext, artBord,this);
        // RecyclerView refuses a stable-id change once the adapter has observers, so this must
        // come before setAdapter.
        adapter.setHasStableIds(true);
        mRecyclerView.setAdapter(adapter);
        // SimpleItemTouchHelperCallback receives the adapter, so drag and swipe gestures are
        // applied to its data.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }


    // merge the layer at highIndex with the one at lowIndex into a single hand-drawn layer
    public void mergeDown(int highIndex, int lowIndex) {
        Log.i(TAG, highIndex + " " + lowIndex);
        ArtbordItem highItem = manger.getCurrentArtBord().getArtbordItemAtIndex(highIndex);
        ArtbordItem lowItem = manger.getCurrentArtBord().getArtbordItemAtIndex(lowIndex);
        // The canvas is square, with both sides equal to the window width from DensityUtil, and
        // starts fully transparent.
        Bitmap finalBitmap = Bitmap.createBitmap(DensityUtil.getWindowSize((Activity) mContext).x, DensityUtil.getWindowSize((Activity) mContext).x, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // The low layer is drawn first so the high layer ends up on top where they overlap.
        drawArtbordItemBitmapOnCanvas(lowItem, canvas);
        drawArtbordItemBitmapOnCanvas(highItem, canvas);
        PositionedBitmap croped = crop(finalBitmap);
        String link = FileManger.getInstance(mContext).saveHandDrawing(croped.bitmap);
        croped.imageLink = link;
        if (croped != null) {
            // The merged layer is added without selecting it, just above the high layer, before the
            // sources are removed, so it ends where they were in the stack.
            ArtBordDrawbleHandDraw artbordItem = new ArtBordDrawbleHandDraw(mContext, "file://" + link, croped);
            // Inserting above both sources keeps their indices valid, and deleting high before low
            // keeps low's index unchanged; with high 3 and low 2 the merged layer goes in at 4,
            // then drops to 3 and finally to 2, the lowIndex.
            manger.getCurrentArtBord().addView(artbordItem, highIndex + 1);

            manger.getCurrentArtBord().deleteAtIndexToMerge(highIndex);
            manger.getCurrentArtBord().deleteAtIndexToMerge(lowIndex);
            try {
                ((LayerAdapter)mRecyclerView.getAdapter()).generateBitmaps();
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {

            }
            // The action gets both source items with their indices, the merged item and highIndex
            // − 1, which is the merged layer's final index.
            manger.getCurrentArtBord().getActionMananger().addAction(
                    new ActionMerge(mContext, highItem, highIndex, lowItem, lowIndex, artbordItem, highIndex - 1)
            );
        }
    }

    private void drawArtbordItemBitmapOnCanvas(ArtbordItem artbordItem, Canvas canvas) {
        StickerView stickerView = (StickerView) artbordItem.getView();
        Bitmap bitmap = artbordItem.getBitmapFromView();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        // The bitmap is centred on the sticker's main view: layout margin plus main-view offset
        // minus half the size difference; for example 50 + 10 − (140 − 100)/2 = 40.
        int posY = params.topMargin + (int) stickerView.getMainView().getY() - ((bitmap.getHeight() - stickerView.getMainView().getHeight()) / 2);
        int posX = params.leftMargin + (int) stickerView.getMainView().getX() - ((bitmap.getWidth() - stickerView.getMainView().getWidth()) / 2);
        canvas.drawBitmap(bitmap, posX, posY, new Paint());
    }

    public PositionedBitmap crop(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // A row or column counts as empty only when every pixel value is exactly 0, so a pixel
        // with zero alpha but nonzero colour bits still counts as content.
        int[] empty = new int[width];
        int[] buffer = new int[width];
        Arrays.fill(empty, 0x00000000); // fill the "empty" array with transparent pixels

        int top = 0, btm = height - 1, left = 0, right = width - 1;

        // If every row is transparent, top stays 0 and btm stays on the last row, so the whole
        // bitmap is kept.
        for (int i = 0; i < height; i++) {
            bitmap.getPixels(buffer, 0, width, 0, i, width, 1); // get the i'th row

            if (!Arrays.equals(empty, buffer)) { // if the row is not fully transparent
                top = i; // we have found the top boundary
                break; // so stop looking
            }
        }
        // Stops at top, so a single non-empty row gives top equal to btm.
        for (int i = height - 1; i >= top; i--) {
            bitmap.getPixels(buffer, 0, width, 0, i, width, 1);
            if (!Arrays.equals(empty, buffer)) {
                btm = i; // bottom boundary
                break;
            }
        }

        // The left and right scans only read the rows between top and btm; if every column there
        // is transparent, left stays 0 and right stays at width − 1.
        int bufferHeight = (btm - top) + 1;
        empty = new int[bufferHeight];
        buffer = new int[bufferHeight];
        Arrays.fill(empty, 0x00000000);

        for (int i = 0; i < width; i++) {
            bitmap.getPixels(buffer, 0, 1, i, top, 1, bufferHeight);
            if (!Arrays.equals(empty, buffer)) {
                left = i; // left boundary
                break;
            }
        }
        for (int i = width - 1; i >= left; i--) {
            bitmap.getPixels(buffer, 0, 1, i, top, 1, bufferHeight);
            if (!Arrays.equals(empty, buffer)) {
                right = i; // right boundary
                break;
            }
        }
        // For example, content in rows 200 to 499 and columns 100 to 399 gives a 300 by 300 crop
        // with top 200 and left 100.
        Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, left, top, (right - left) + 1, (btm - top) + 1);
        PositionedBitmap positionedBitmap = new PositionedBitmap();
        positionedBitmap.bitmap = cropedBitmap;
        positionedBitmap.top = top;
        positionedBitmap.left = left;
        // bottom and right are distances from the far edges of the square canvas, whose side is
        // the window width; with width 1080 and btm 499, bottom is 581.
        positionedBitmap.bottom = (DensityUtil.getWindowSize((Activity) mContext).x - btm);
        positionedBitmap.right = (DensityUtil.getWindowSize((Activity) mContext).x - right);
        return positionedBitmap;
    }
    BroadcastReceiver receiverTutorial = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "recivwe");
            // Reads the int extra flag; 0 adds the adapter's test item and any other value removes
            // it.
            int flag = intent.getExtras().getInt("flag");
            if (flag ==0) {
                startTutorial();
            }else {
                endTutorial();
            }
        }
    };
    public void startTutorial(){
        adapter.addTestItem();
    }
    public void endTutorial(){
        adapter.deleteTestItem();
    }
}
