/*
 * Keeps one board's items in a list that matches the children of a RelativeLayout position for
 * position, so every add, delete and reorder changes both at the same index. The selection is an
 * index into that list, with -1 meaning nothing is selected, and most selection changes are
 * reported to a SelectionListner. Selecting a StickerView also sets the move lock. Deletes,
 * reorders, duplicates and flips hand undo actions to the ActionMananger. getJSONString writes the
 * board out, the JSON constructor reads it back into the list only, and transactArtBord then fills
 * the layout from the list.
 */
package Views;

import Action.ActionDeleteDrawable;
import Action.ActionDuplicateView;
import Action.ActionFlipChange;
import Action.ActionIndexChange;

import EventListner.SelectionListner;

import SOLNERIX.ImageLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanneren.docomics.customviews.CanvasView;
import com.lanneren.docomics.customviews.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtBord {

	/**
	 * Keys of the board JSON: BACKGROUND, TIME and VIEWS are the top-level fields, and PATHES,
	 * TEXT, IMAGE_LINK and IS_HAND_DRAWING decide which item type the JSON constructor builds.
	 */
	public final static String BACKGROUND = "background";
	public final static String TIME = "time";
	public final static String VIEWS = "views";
	public final static String TEXT = "text";
	public final static String IMAGE_LINK = "image_link";
	public final static String COLOR = "color";

	public final static String WIDTH = "width";
	public final static String PAINTS = "paints";
	public final static String POINTS = "points";
	public final static String PATHES = "pathes";
	public final static String MODE = "mode";
	public final static String IS_HAND_DRAWING = "hand_drawing";

	public final static String FONT = "font";
	public final static String TEXT_SIZE = "text_size";
	public final static String TEXT_COLOR = "text_color";


	public final static String MARGIN_TOP = "margin_top";
	public final static String MARGIN_RIGHT = "margin_right";
	public final static String MARGIN_LEFT = "margin_left";
	public final static String MARGIN_BOTTOM = "margin_bottom";

	public final static String SCALEX = "scaleX";
	public final static String SCALEY = "scaleY";
	public final static String ROTATIONX = "rotationx";
	public final static String ROTATIONY = "rotationy";
	public final static String ROTATE = "rotate";
	public final static String TAG = ArtBord.class.getSimpleName() ;

	/**
	 * Child i of this layout is the view of items.get(i); later children draw above earlier ones,
	 * so list order is stacking order.
	 */
	public RelativeLayout mRelativeLayoutArtBord;
	public CanvasView canvasView ;
	private ArrayList<ArtbordItem> items;
	private Context context;
	/**
	 * Set to 4 by the JSON constructor when the saved board has no TIME field.
	 */
	private double timing;
	/**
	 * Holds a position rather than a reference, so any change to the list's order must also set
	 * this field again.
	 */
	private int mSelectedView = -1;
	private String backgroundLink = null;


	private ActionMananger am;
	private SelectionListner selectionListner;
    /**
     * lock and movingView are set together when a StickerView is selected, and cleared together by
     * unLock and clearAllSelection.
     */
    private boolean lock;
	private View movingView;

	/**
	 * Leaves mRelativeLayoutArtBord null, so it must be assigned before any method that touches
	 * the layout is called.
	 */
	public ArtBord(Context context) {
		this.context = context;
		items = new ArrayList<ArtbordItem>();
		am = new ActionMananger(context, this);
		lock = false;
	}

	public ArtBord(Context context, RelativeLayout ar) {
		this(context);
		mRelativeLayoutArtBord = ar;
	}

	public ArrayList<ArtbordItem> getItems() {
		return items;
	}

	/**
	 * Appends the item to the list and the layout so it draws above everything else, broadcasts
	 * the add, then selects it. Any exception from selectView is swallowed, so a failed selection,
	 * such as one with no listener set, does not undo the add.
	 */
	public void addView(ArtbordItem view) {
		addPendingView(view);
		mRelativeLayoutArtBord.addView(view.getView(), mRelativeLayoutArtBord.getChildCount());
		mRelativeLayoutArtBord.invalidate();
		mRelativeLayoutArtBord.requestLayout();
		Log.v("TAG", view.getView().getLayoutParams().height + " "
				+ view.getView().getMeasuredHeight());
		context.sendBroadcast(new Intent("intent.action.add.artborditem"));
		try {
			selectView(view.getView());
		} catch (Exception e) {

		}
	}

	/**
	 * Adds the item the same way as addView but leaves the selection and the lock as they are.
	 */
	public void addViewWithoutSelect(ArtbordItem view) {
		addPendingView(view);
		mRelativeLayoutArtBord.addView(view.getView(), mRelativeLayoutArtBord.getChildCount());
		mRelativeLayoutArtBord.invalidate();
		mRelativeLayoutArtBord.requestLayout();
		Log.v("TAG", view.getView().getLayoutParams().height + " "
				+ view.getView().getMeasuredHeight());
		context.sendBroadcast(new Intent("intent.action.add.artborditem"));

	}

	/**
	 * Inserts the item at index in both the list and the layout; index must lie between 0 and the
	 * current size.
	 */
	public void addView(ArtbordItem view, int index) {
		addPendingView(view, index);
		mRelativeLayoutArtBord.addView(view.getView(), index);
		mRelativeLayoutArtBord.invalidate();
		mRelativeLayoutArtBord.requestLayout();
		context.sendBroadcast(new Intent("intent.action.add.artborditem"));
	}

	/**
	 * Touches only the list; the view reaches the layout through addView or transactArtBord.
	 */
	public void addPendingView(ArtbordItem view) {
		items.add(items.size(), view);
	}

	public void addPendingView(ArtbordItem view, int index) {
		items.add(index, view);
	}

	/**
	 * Removes the item without recording an undo action and without changing mSelectedView.
	 */
	public void deleteView(int index) {
		items.remove(index);
		mRelativeLayoutArtBord.removeViewAt(index);
	}

	public ArtbordItem getSelectedArtbordItem() {
		Log.v("SSS", "" + mSelectedView);
		return (mSelectedView > -1 ? items.get(mSelectedView) : null);
	}

	public ArtbordItem getArtbordItemAtIndex(int index) {
		return items.get(index);

	}

	public int getViewCount() {
		return items.size();
	}

	public double getTiming() {
		return timing;
	}

	public void setTiming(double timing) {
		this.timing = timing;
	}

	public String getBackgroundLink() {
		return backgroundLink;
	}

	public void setBackgroundLink(String backgroundLink) {
		this.backgroundLink = backgroundLink;
	}

	public boolean isLock() {
		return lock;
	}

    /**
     * Expects setLockedForView to have been called first; while movingView is null, the equals
     * call throws.
     */
    public boolean isLockedForView(View v) {
        return movingView.equals(v);
    }
    /**
     * Returns false as soon as any StickerView that wraps an ImageView has no drawable yet. Other
     * item types always count as loaded, so an empty board returns true.
     */
    public boolean allItemLoaded()
    {
    	for(int i=0; i<items.size();i++)
    	{
    	    Log.v("FLAG", i+"item");

    		if(items.get(i).getView() instanceof StickerView)
    		{

                StickerView vi= (StickerView) items.get(i).getView();
                if(vi.getMainView() instanceof ImageView)
				{
					ImageView im=(ImageView)vi.getMainView();

					if(im.getDrawable()==null)
						return false;
				}

    		}
    	}
        return true;

    }

    public void setLockedForView(View v) {
        movingView = v;
        lock = true;

    }

	public void unLock() {
        movingView = null;
        lock = false;
	}
    /**
     * The canvas item is normally at index 0; if it isn't, the cast throws and the layout is
     * searched for a CanvasView child, using the same index in items. The item is then removed and
     * re-added at the end. addView's selectView skips CanvasViews, so this leaves nothing
     * selected.
     */
    public void moveCanvasToTop()
    {
        ArtBordDraw draw=null;
        int index=0;
      try
	  {
		  draw = (ArtBordDraw) items.get(0);
	  }
	  catch(Exception e)
	  {
		  for(int i=0 ;i< mRelativeLayoutArtBord.getChildCount(); i++)
		  {
			  if( mRelativeLayoutArtBord.getChildAt(i) instanceof CanvasView)
			  {
				  draw=(ArtBordDraw)items.get(i);
				  index=i;
				  break;
			  }
		  }
	  }

            deleteView(index);
        addView(draw);
    }
    /**
     * Moves the last item, where moveCanvasToTop leaves the canvas, to position 0 without
     * recording an action.
     */
    public void moveCanvasToBack()
    {
        ArtbordItem draw=null;
        draw=items.get(items.size()-1);
        deleteView(items.size()-1);
        addView(draw,0);
    }



	/**
	 * Cached thumbnail of the board, scaled so its longer side is 200 pixels.
	 */
	private Bitmap screenShot;

	/**
	 * Rebuilds the cache only when it is absent or recycled; otherwise it returns the last
	 * capture, even if the board has changed since.
	 */
	public Bitmap getScreenShot() {

		if (screenShot == null || screenShot.isRecycled())
			refreshScreenShot();

		return screenShot;

	}
	public Bitmap getScreenShotForSave()
	{
		if (screenShot == null || screenShot.isRecycled())
			refreshScreenShot();

		return screenShot;
	}

	public void refreshScreenShot() {
		// Captures the whole layout at full size; the thumbnail is scaled from this capture.
		Bitmap temp = getViewBitmap(mRelativeLayoutArtBord);
		screenShot = getResizedBitmap(temp, 200);
		// createScaledBitmap may hand back the source bitmap itself
		if (temp != screenShot)
			temp.recycle();
	}

	/**
	 * Keeps the aspect ratio while fitting the longer side to maxSize. For example, 1080x720 has
	 * ratio 1.5 and gives 200x133, 720x1080 gives 133x200, and a square image takes the else
	 * branch and gives 200x200.
	 */
	private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float) width / (float) height;
		if (bitmapRatio > 1) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/**
	 * Measures the view with no size limits, builds its drawing cache, and takes a bitmap from
	 * that cache before disabling the cache again.
	 */
	private Bitmap getViewBitmap(View view) {
		view.setDrawingCacheEnabled(true);

		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		view.requestLayout();
		view.buildDrawingCache(true);

		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return cache;

	}

	public ActionMananger getActionMananger() {
		return am;
	}

	@SuppressLint("NewApi")
	public void setBackground(Drawable drawable) {
		mRelativeLayoutArtBord.setBackground(drawable);
		mRelativeLayoutArtBord.invalidate();

	}

	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable drawable) {
		mRelativeLayoutArtBord.setBackgroundDrawable(drawable);
		mRelativeLayoutArtBord.invalidate();
	}

	public void setBackgroundColor(int res) {
		mRelativeLayoutArtBord.setBackgroundColor(res);
	}

	@SuppressWarnings("deprecation")
	public void selectView(View v) {
        Log.v("Selected View" , "" +items.size() );
		mSelectedView = -1;
		for (int i = 0; i < items.size(); i++) {
			 Log.v("aaa", items.get(i).getView().getClass().getSimpleName());


			if(v instanceof CanvasView)
			{
				Log.v("TAG", "canvas");
				continue;
			}
			if (v.equals(items.get(i).getView())) {

				if (items.get(i).getView() instanceof StickerView) {
					((StickerView)items.get(i).getView()).selectView();
                    setLockedForView(items.get(i).getView());
                    Log.v("TAG", "SELCTE");
				}

				mSelectedView = i;
				Log.v("TAG" , "SELCTE"+ i);
			}
			else
			{

				if (items.get(i).getView() instanceof StickerView) {
					((StickerView)items.get(i).getView()).unSelectView();
					Log.v("TAG" , "UNSELCTE");
				}
           		items.get(i).getView().setBackgroundDrawable(null);
			}

		}
		selectionListner.onSelectionChanged(mSelectedView);
	}

    /**
     * Assumes the item at index is a StickerView, since the cast throws otherwise; other items are
     * not unselected.
     */
    public void selectViewAtIndex(int index)
    {
        ((StickerView) items.get(index).getView()).selectView();
        setLockedForView(items.get(index).getView());
        mSelectedView = index;
        selectionListner.onSelectionChanged(mSelectedView);

    }
	@SuppressWarnings("deprecation")
	public void clearAllSelection() {
		for (int i = 0; i < items.size(); i++) {
			View view = items.get(i).getView();
			view.setBackgroundDrawable(null);

			if (view instanceof StickerView) {
				((StickerView) view).unSelectView();
			}
		}unLock();

		mSelectedView = -1;
		selectionListner.onSelectionChanged(mSelectedView);
	}

	public void setSelectionListner(SelectionListner selectionListner) {
		this.selectionListner = selectionListner;
	}

	public void deleteSelection() {

		items.get(mSelectedView).getView()
				.setBackgroundDrawable(null);
		// The action gets the item and its index before the item is removed; mSelectedView must be
		// 0 or more, or get(-1) throws.
		am.addAction(new ActionDeleteDrawable(context,
				items.get(mSelectedView), mSelectedView));

		items.remove(mSelectedView);
		mRelativeLayoutArtBord.removeViewAt(mSelectedView);
		mSelectedView = -1;
		selectionListner.onSelectionChanged(mSelectedView);
	}

	public void deleteAtIndex(int i) {
		items.get(i).getView().setBackgroundDrawable(null);
		// Same as deleteSelection but for any index, and the selection is cleared even if a
		// different item was selected.
		am.addAction(new ActionDeleteDrawable(context, items.get(i), i));
		items.remove(i);
		mRelativeLayoutArtBord.removeViewAt(i);
		mSelectedView = -1;
		selectionListner.onSelectionChanged(mSelectedView);
	}

	/**
	 * Removes the item the same way as deleteAtIndex but records no undo action.
	 */
	public void deleteAtIndexToMerge(int i) {
		items.get(i).getView().setBackgroundDrawable(null);
		items.remove(i);
		mRelativeLayoutArtBord.removeViewAt(i);
		mSelectedView = -1;
		selectionListner.onSelectionChanged(mSelectedView);
	}

	/**
	 * Example: with five items and item 1 selected, the item is removed and re-appended at 4, the
	 * action records 1 to 4, and the selection becomes 4. The listener is not notified.
	 */
	public void bringSelectionToTop() {
		ArtbordItem v = items.get(mSelectedView);
		items.remove(mSelectedView);
		mRelativeLayoutArtBord.removeViewAt(mSelectedView);
		mRelativeLayoutArtBord.addView(v.getView());
		items.add(v);
		am.addAction(new ActionIndexChange(context, mSelectedView,
				items.size() - 1));
		mSelectedView = mRelativeLayoutArtBord.getChildCount() - 1;
	}

	/**
	 * Reinserts at position 1 and leaves whatever is at position 0 in place; with item 3 selected,
	 * the items formerly at 1 and 2 shift to 2 and 3. The board needs at least two items.
	 */
	public void bringSelectionToBottom() {
		ArtbordItem v = items.get(mSelectedView);
		items.remove(mSelectedView);
		mRelativeLayoutArtBord.removeViewAt(mSelectedView);
		mRelativeLayoutArtBord.addView(v.getView(), 1);
		items.add(1, v);
		am.addAction(new ActionIndexChange(context, mSelectedView, 1));
		mSelectedView = 1;
	}

	/**
	 * toIndex counts positions after the removal: moving 0 to 2 in [A,B,C] gives [B,C,A]. No
	 * action is recorded, and the selection follows the moved item.
	 */
	public void changeIndexTemp(int fromIndex, int toIndex) {
		Log.i("CHANGE",fromIndex +" " +toIndex);
		ArtbordItem v = items.get(fromIndex);
		items.remove(fromIndex);
		mRelativeLayoutArtBord.removeViewAt(fromIndex);
		mRelativeLayoutArtBord.addView(v.getView(), toIndex);
		items.add(toIndex, v);
		mSelectedView = toIndex;
	}

	/**
	 * Nothing moves in this method; it only hands an ActionIndexChange to the ActionMananger.
	 */
	public void changeIndex(int fromIndex, int toIndex) {
		am.addAction(new ActionIndexChange(context, fromIndex, toIndex));
	}

	public ArtbordItem duplicateSelection() {
		try {
			ArtbordItem ad = items.get(mSelectedView)
					.duplicate();

			// addView selects the copy and moves mSelectedView to it, so the action built next
			// gets the copy rather than the original. An IOException from duplicate is swallowed
			// and nothing is added.
			addView(ad);

			am.addAction(new ActionDuplicateView(context,
					items.get(mSelectedView)));
		} catch (IOException e) {

		}
		return null;
	}

	public ArtbordItem duplicateViewAtIndex(int index) {
		try {
			ArtbordItem ad = items.get(index)
					.duplicate();

			// The selection is left alone here, so items.get(index) in the action is still the
			// original item.
			addViewWithoutSelect(ad);

			am.addAction(new ActionDuplicateView(context,
					items.get(index)));
		} catch (IOException e) {

		}
		return null;

	}

	@SuppressLint("NewApi")
	public void flipSelection(int flipType) {
		// VERTICAL toggles the X rotation and any other value toggles the Y rotation, each
		// between 0 and -180. Any other angle is left as it is and records no action.
		if (flipType == ActionFlipChange.VERTICAL) {
			if (items.get(mSelectedView).getView()
					.getRotationX() == 0) {// not flipped on x
				items.get(mSelectedView)
						.getView().setRotationX(-180);
				am.addAction(new ActionFlipChange(context, 0.0f, -180.0f,
						ActionFlipChange.VERTICAL, items.get(mSelectedView)
								.getView()));
			} else if (items.get(mSelectedView)
					.getView().getRotationX() == -180) {// flipped on x
				items.get(mSelectedView)
						.getView().setRotationX(0);
				am.addAction(new ActionFlipChange(context, -180.0f, 0.0f,
						ActionFlipChange.VERTICAL, items.get(mSelectedView)
								.getView()));
			}
		} else {
			if (items.get(mSelectedView)
					.getView().getRotationY() == 0) {// not flipped on y
				items.get(mSelectedView)
						.getView().setRotationY(-180);
				am.addAction(new ActionFlipChange(context, 0.0f, -180.0f,
						ActionFlipChange.HORIZANTAL, items.get(mSelectedView)
								.getView()));
			} else if (items.get(mSelectedView)
					.getView().getRotationY() == -180) {// flipped on y
				items.get(mSelectedView)
						.getView().setRotationY(0);
				am.addAction(new ActionFlipChange(context, -180.0f, 0.0f,
						ActionFlipChange.HORIZANTAL, items.get(mSelectedView)
								.getView()));
			}
		}
	}

	public boolean saveSelection() {
		ArtBordDrawable view = (ArtBordDrawable) items.get(mSelectedView);
		String imagelink = view.getImageLink();
		FileManger fm = FileManger.getInstance(context);
		imagelink = fm.saveMyDrawing(imagelink);
		boolean done = true;
		if (imagelink.isEmpty()) {
			done = false;
		} else {
			view.setImageLink("file://" + imagelink);
		}

		return done;
	}

	/**
	 * Counts layout children, which can differ from getViewCount while items have been added only
	 * to the list.
	 */
	public int getViewsCount() {
		return mRelativeLayoutArtBord.getChildCount();
	}

	/**
	 * Rebuilds the layout from the list. If there is no canvas item, one is appended to the end of
	 * items; each view is then added in list order and the background is loaded.
	 */
	public void transactArtBord() {

		mRelativeLayoutArtBord.removeAllViews();

        boolean added=haveCanvasView();
        initCanvasView(added);
		for (int i = 0; i < items.size(); i++) {
			mRelativeLayoutArtBord.addView(items.get(i).getView());
		}

		ImageLoader.loadBackground(context,
				ImageLoader.getBackgroundLink(backgroundLink), this);
		mRelativeLayoutArtBord.invalidate();
		mRelativeLayoutArtBord.requestLayout();

	}

    /**
     * Keeps the last CanvasView found if there are several.
     */
    private boolean haveCanvasView() {
        boolean added=false;
        for(int i=0;i<items.size();i++)
        {
            if(items.get(i).getView() instanceof CanvasView){
                canvasView=(CanvasView)items.get(i).getView();
                added=true;
            }
        }
        return added;
    }

    private void initCanvasView(boolean added) {
        // add canvas view
        if (!added){
            canvasView = new CanvasView(context,this);
            items.add(new ArtBordDraw(context, canvasView) );

        }
        // add mode flag
        canvasView.setMode(CanvasView.Mode.DRAW);
    }

    /**
     * The copy shares this board's layout, so each addView on it also adds views to the layout now
     * on screen. A fresh canvas goes in first, followed by position-keeping copies of the other
     * items. Copies that fail with IOException are skipped.
     */
    public ArtBord duplicateArtBord() {
		ArtBord artbord = new ArtBord(context, mRelativeLayoutArtBord);
		artbord.setTiming(timing);
		artbord.setBackgroundLink(backgroundLink);
        CanvasView canvasView = new CanvasView(context,artbord);
        artbord.addView(new ArtBordDraw(context, canvasView) );

		for (int i = 0; i < items.size(); i++) {
			try {
                if(!(items.get(i) instanceof ArtBordDraw))
                {
                    ArtbordItem ad = items.get(i).duplicateWhileKeepingPostion();
                    artbord.addView(ad);
                    Log.v("duplicate", "not canvas");
                }else {
                    Log.v("duplicate", "canvas");
                }


			} catch (IOException e) {

			}
		}
		try {
		// If no screenshot has been taken yet, createBitmap throws and the copy's screenShot stays
		// null, so its first getScreenShot captures a new one.
		artbord.screenShot = Bitmap.createBitmap(screenShot);
		}catch(Exception e) {}
		return artbord;
	}

	/**
	 * Creates the destination's folders and file if needed, copies every byte of src through
	 * channels, and closes both channels even when the transfer throws.
	 */
	public static void copyFile(File src, File dst) throws IOException {

        if(!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();
        if(!dst.exists())
            dst.createNewFile();
	    FileChannel inChannel = null;
	    FileChannel outChannel = null;
	    try {

	        inChannel = new FileInputStream(src).getChannel();
	        outChannel = new FileOutputStream(dst).getChannel();
	        outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally{
            if(inChannel!=null)
                inChannel.close();
            if(outChannel!=null)
	       outChannel.close();
        }
	}

	/**
	 * Canvas items are written as an object holding an empty pathes array. Image files are copied
	 * into the project folder under folderName, a file already there is not overwritten, and the
	 * item's link is changed to the copy's path; an image that can't be copied keeps its link. Any
	 * other failure stops the loop, and the JSON built so far is returned without views.
	 */
	public JSONObject getJSONString(String folderName) {
		JSONObject json = new JSONObject();
		try {
			json.put(BACKGROUND, backgroundLink);
			json.put(TIME, timing);
			JSONArray views = new JSONArray();
			for (int i = 0; i < items.size(); i++) {
				if(items.get(i) instanceof ArtBordDraw)
				{
					JSONArray pathes = new JSONArray();

                    CanvasView c = (CanvasView) items.get(i).getView();
                    JSONObject object = new JSONObject();
                    object.put(PATHES, pathes);
                    views.put(object);
				}
				else{
					// Bundled images stay in the assets; only files are copied with the project.
					if(items.get(i) instanceof ArtBordDrawable && !((ArtBordDrawable) items.get(i)).getImageLink().startsWith("file:///android_asset/"))
					{
						ArtBordDrawable  add = (ArtBordDrawable)items.get(i);
                        File fileToCopy = new File(add.getImageLink().replace("file://", "")) ;
                        Log.i(TAG ,fileToCopy.getAbsolutePath());
						File fm = FileManger.getInstance(context).getProjectResDir();
						 fm = new File(fm , folderName) ;
                        if(!fm.exists())
                            fm.mkdir() ;

                        File copiedFile = new File(fm , fileToCopy.getName() ) ;

                        if(!copiedFile.exists()) {
                            Log.i(TAG,copiedFile.getAbsolutePath() + " "+ fm.getAbsolutePath() + " "+folderName ) ;
                            try {
                                copyFile(fileToCopy ,copiedFile);
                            } catch (IOException e) {
                                // the item keeps its own link and the board's other items are
                                // still saved
                                copiedFile.delete();
                                copiedFile = fileToCopy;
                            }
                        }
						((ArtBordDrawable)items.get(i)).setImageLink(copiedFile.getAbsolutePath());

					}
					JSONObject object = items.get(i).toJSON();
					Log.v("tag", object.toString());
					views.put(object);

				}

			}
			json.put(VIEWS, views);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Fills only the item list; transactArtBord must then be called to put the views into the
	 * layout. A missing BACKGROUND leaves the link null, and a missing TIME gives 4. Entries
	 * holding PATHES are skipped because transactArtBord creates a new canvas. Entries with TEXT
	 * become text items, and entries with IMAGE_LINK become hand drawings when hand_drawing is
	 * true and plain drawables otherwise. A JSONException stops loading and keeps the items read
	 * so far.
	 */
	public ArtBord(Context context, JSONObject object, RelativeLayout ar) {

		this(context, ar);
		try {
			backgroundLink = object.getString(BACKGROUND);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (object.has(TIME))
				timing = object.getDouble(TIME);
			else
				timing = 4;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			JSONArray views = object.getJSONArray(VIEWS);
			for (int i = 0; i < views.length(); i++) {
				Log.v("Opeingin view",""+i);
				JSONObject jObject = views.getJSONObject(i);
				ArtbordItem ad = null;
				if (jObject.has(PATHES)) {
					Log.v("view","ha pTHEDS");
				} else {
					if (jObject.has(TEXT)) {
						Log.v("text object",""+i);
						ad = new ArtBordText(context, jObject);
					} else {
						Log.v("drawable object",""+i);
						if (jObject.has(IMAGE_LINK)) {
							Log.i("aaaa", jObject.getString(IMAGE_LINK));
							boolean isHandDrawing = false;
							if (jObject.has(IS_HAND_DRAWING)) {
								isHandDrawing = jObject.getBoolean(IS_HAND_DRAWING);
								Log.v("handdraw object",""+i);
							}
							if (isHandDrawing) {
								ad = new ArtBordDrawbleHandDraw(context, jObject);
							} else {
								Log.v("some image object",""+i);
								ad = new ArtBordDrawable(context, jObject);
							}
						}
					}
					items.add(ad);
					Log.v("views of slide added ",""+i);
				}
			}
			Log.v("w", "out of loop");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


}
