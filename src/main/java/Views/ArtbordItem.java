package Views;

import SOLNERIX.DragZoomMove;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanneren.docomics.R;
import com.lanneren.docomics.customviews.StickerImageView;
import com.lanneren.docomics.customviews.StickerTextView;
import com.lanneren.docomics.customviews.StickerView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class that describe any item in the artbord, it can be a drawing or it can be text
 */
public abstract class ArtbordItem {


    /**
     * These keys are shared by every subclass's toJSON and initViewFromJSON, so renaming one
     * breaks files that were already saved.
     */
    public static final String ROTATIONY = "rotationy";
    public static final String ROTATIONX = "rotationx";
    public static final String SCALEX = "scaleX";
    public static final String SCALEY = "scaleY";
    public static final String ROTATE = "rotate";
    public static final String MARGIN_LEFT = "margin_left";
    public static final String MARGIN_RIGHT = "margin_right";
    public static final String MARGIN_BOTTOM = "margin_bottom";
    public static final String MARGIN_TOP = "margin_top";


    //the main view that will hold the image or the text
    View view;
    //the context in which all this happens
    Context context;
    Manger manger;
    DragZoomMove dragZoomMove;


    /**
     * used to duplicate the view inside the artbord item
     *
     * @return the new view
     */
    public View duplicateView() {
        // Only StickerImageView and StickerTextView are distinguished. Any other StickerView is
        // copied as text.
        StickerView current = (StickerView) getView();

        StickerView mainView = null;
        if (current instanceof StickerImageView) {
            mainView = new StickerImageView(context);
        } else {
            mainView = new StickerTextView(context);
        }
        mainView.setRotation(current.getRotation());
        mainView.setScaleY(current.getScaleY());
        mainView.setScaleX(current.getScaleX());
        // The size is image_size plus 30 dp plus 10 px in each direction. The content is then
        // re-sized by the loader or by the copied text width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.image_size) + StickerView.convertDpToPixel(30, context) + 10, (int) context.getResources().getDimension(R.dimen.image_size) + StickerView.convertDpToPixel(30, context) + 10);
        // The copy is shifted 10 px right and down: left and top grow by 10, right and bottom
        // shrink by 10.
        params.leftMargin = ((RelativeLayout.LayoutParams) current.getLayoutParams()).leftMargin + 10;
        params.rightMargin = ((RelativeLayout.LayoutParams) current.getLayoutParams()).rightMargin - 10;
        params.topMargin = ((RelativeLayout.LayoutParams) current.getLayoutParams()).topMargin + 10;
        params.bottomMargin = ((RelativeLayout.LayoutParams) current.getLayoutParams()).bottomMargin - 10;
        mainView.setRotationY(current.getRotationY());
        mainView.setRotationX(current.getRotationX());
        mainView.setLayoutParams(params);
        mainView.invalidate();
        // Every copy gets its own gesture binding, because the constructor that wraps it does not
        // attach one for drawables.
        dragZoomMove.setGestureToView(mainView);
        Log.v("Duplica", "asdljfcehifheoih>>>>>>>>");
        return mainView;
    }

    /**
     * Same as duplicateView, except that the margins are copied exactly, so the copy sits on top
     * of the original.
     */
    public View duplicateViewWhileKeepingPostion() {
        StickerView current = (StickerView) getView();

        StickerView mainView = null;
        if (current instanceof StickerImageView) {
            mainView = new StickerImageView(context);
        } else {
            mainView = new StickerTextView(context);
        }
        mainView.setRotation(current.getRotation());
        mainView.setScaleY(current.getScaleY());
        mainView.setScaleX(current.getScaleX());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.image_size) + StickerView.convertDpToPixel(30, context) + 10, (int) context.getResources().getDimension(R.dimen.image_size) + StickerView.convertDpToPixel(30, context) + 10);
        params.leftMargin = ((RelativeLayout.LayoutParams) current.getLayoutParams()).leftMargin;
        params.rightMargin = ((RelativeLayout.LayoutParams) current.getLayoutParams()).rightMargin;
        params.topMargin = ((RelativeLayout.LayoutParams) current.getLayoutParams()).topMargin;
        params.bottomMargin = ((RelativeLayout.LayoutParams) current.getLayoutParams()).bottomMargin;
        mainView.setRotationY(current.getRotationY());
        mainView.setRotationX(current.getRotationX());
        mainView.setLayoutParams(params);
        mainView.invalidate();
        dragZoomMove.setGestureToView(mainView);
        Log.v("Duplica", "asdljfcehifheoih>>>>>>>>");
        return mainView;
    }

    /**
     * you can use it to get the bitmap from the current view
     *
     * @return bitmap
     */
    public abstract Bitmap getBitmapFromView();

    /**
     * used to create an artbord item by just setting its context
     *
     * @param context
     */
    public ArtbordItem(Context context) {
        this.context = context;
        // Every item shares the Manger instance for this context and has its own DragZoomMove.
        manger = Manger.getInstance(context);
        dragZoomMove = new DragZoomMove(context);

    }

    /**
     * used to create an artbord item from json
     *
     * @param context
     * @param jsonObject
     * @throws JSONException if there was an error with creating an object or an item form a json file
     */
    public ArtbordItem(Context context, JSONObject jsonObject) throws JSONException {
        // The JSON is not read here. Subclasses parse it in their own initFromJSON after this
        // returns.
        this(context);


    }

    /**
     * used to get the main view that holds either the image or the text
     *
     * @return the main view
     */
    public View getView() {
        return view;
    }


    /**
     * used if you want to duplicate this instance, will throw an exceptions if the duplicationg went wrong
     */
    public abstract ArtbordItem duplicate() throws IOException;

    public abstract ArtbordItem duplicateWhileKeepingPostion() throws IOException;

    /**
     * used to turn an instance into json format
     *
     * @return the object in json format
     * @throws JSONException if a json key wasnt founf or the object couldnt create it self
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Requires view to be non-null and to have RelativeLayout.LayoutParams, otherwise this
        // throws.
        jsonObject.put(SCALEX, view.getScaleX());
        jsonObject.put(SCALEY, view.getScaleY());
        jsonObject.put(ROTATE, view.getRotation());
        jsonObject.put(ROTATIONX, view.getRotationX());
        jsonObject.put(ROTATIONY, view.getRotationY());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        jsonObject.put(MARGIN_LEFT, params.leftMargin);
        jsonObject.put(MARGIN_BOTTOM, params.bottomMargin);
        jsonObject.put(MARGIN_TOP, params.topMargin);
        jsonObject.put(MARGIN_RIGHT, params.rightMargin);
        return jsonObject;

    }

    /**
     * this method is for the inherint class, it is used to the init the view from json  just a common things in both text and image
     *
     * @param jsonObject the json object
     * @return  a new view that holds either the text or the image ( but doesnt initalize them )
     * @throws JSONException
     */
    public View initViewFromJSON(JSONObject jsonObject) throws JSONException {
        StickerView mainView;
        // The presence of the "text" key decides the view type, so image JSON must never contain
        // that key.
        if (jsonObject.has(ArtBordText.TEXT)) {
            mainView = new StickerTextView(context);
        } else {
            mainView = new StickerImageView(context);
        }
        mainView.setScaleX((float) jsonObject.getDouble(SCALEX));
        mainView.setScaleY((float) jsonObject.getDouble(SCALEY));
        // The rotations are read with their fractions, as toJSON saves them.
        mainView.setRotation((float) jsonObject.getDouble(ROTATE));
        mainView.setRotationX((float) jsonObject.getDouble(ROTATIONX));
        mainView.setRotationY((float) jsonObject.getDouble(ROTATIONY));
        RelativeLayout.LayoutParams params;
        // A freshly created view has no layout params yet, so it starts as an image_size square
        // before the margins are applied.
        if (mainView.getLayoutParams() == null) {
            params = new RelativeLayout.LayoutParams(((int) (context.getResources().getDimension(R.dimen.image_size))), ((int) (context.getResources().getDimension(R.dimen.image_size))));
        } else params = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
        params.bottomMargin = jsonObject.getInt(MARGIN_BOTTOM);
        params.leftMargin = jsonObject.getInt(MARGIN_LEFT);
        params.rightMargin = jsonObject.getInt(MARGIN_RIGHT);
        params.topMargin = jsonObject.getInt(MARGIN_TOP);
        mainView.setLayoutParams(params);
        Log.v("rrrdededrr", jsonObject.toString());
        return mainView;

    }


    public abstract View initView();


}
