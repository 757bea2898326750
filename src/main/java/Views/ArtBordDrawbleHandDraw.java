package Views;

import SOLNERIX.ImageLoader;
import SOLNERIX.PositionedBitmap;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanneren.docomics.customviews.StickerImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hand-drawn item whose image is placed at its original size using margins. It is stored as a
 * drawable with hand_drawing set to true.
 */
public class ArtBordDrawbleHandDraw extends ArtBordDrawable {


    PositionedBitmap positionedBitmap;

    /**
     * used to create an ArtBoardDrawable with image link and already created view that wrapps_content on the image
     *
     * @param context
     * @param imageLink
     * @param view
     */
    public ArtBordDrawbleHandDraw(Context context, String imageLink, View view) {
        super(context, imageLink);
        // super(context, imageLink) already calls initView, which returns null here because
        // positionedBitmap is not yet set. The view passed in then replaces that null.
        this.view = view;
    }

    /**
     * used to create an ArtBoardDrawable but from a Json format, might throw an error if an error occured
     *
     * @param context
     * @param object
     * @throws JSONException
     */
    public ArtBordDrawbleHandDraw(Context context, JSONObject object) throws JSONException {
        super(context, object);
        // The super constructor has already run initFromJSON once, which dispatches to this
        // override. This second call builds and loads a fresh view again.
        initFromJSON(object);
    }

    /**
     * used to create a hand drawing item from an image link and a positioned bitmap
     *
     * @param context
     * @param imageLink
     * @param imageBitmap
     */
    public ArtBordDrawbleHandDraw(Context context, String imageLink, PositionedBitmap imageBitmap) {
        super(context, imageLink);
        // positionedBitmap has to be set before initView runs. The call super(context, imageLink)
        // ran initView too early and produced null.
        positionedBitmap = imageBitmap;
        view = initView();
    }

    /**
     * used to transform the hand drawing item information into JSON format
     *
     * @throws JSONException
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        // Overrides the false written by the parent, so the JSON reads back as a hand drawing.
        jsonObject.put(IS_HAND_DRAWING, true);
        return jsonObject;
    }

    /**
     * used to initialize a hand drawing item from a json, might throw an error if an error occures
     *
     * @param object
     * @throws JSONException
     */
    @Override
    public void initFromJSON(JSONObject object) throws JSONException {
        StickerImageView mainView = (StickerImageView) super.initViewFromJSON(object);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
        String imageLink = object.getString(IMAGE_LINK);
        // Uses loadWithOriginalSizeAtViewMargins, while the base class and duplicate() use
        // loadWithOriginalSize.
        ImageLoader.loadWithOriginalSizeAtViewMargins(context, imageLink, mainView, params.topMargin, params.leftMargin, params.rightMargin, params.bottomMargin);
        dragZoomMove.setGestureToView(mainView);
        this.view = mainView;
        setImageLink(imageLink);
    }

    @Override
    public ArtBordDrawbleHandDraw duplicate() throws IOException {
        StickerImageView imageView = (StickerImageView) duplicateView();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The duplicate's margins are already shifted by 10 px, so the image is placed at the
        // offset position.
        ImageLoader.loadWithOriginalSize(context, getImageLink(), imageView, params.topMargin, params.leftMargin, params.rightMargin, params.bottomMargin);
        Log.v("CON", "FILE");
        return new ArtBordDrawbleHandDraw(context, getImageLink(), imageView);
    }

    @Override
    public ArtbordItem duplicateWhileKeepingPostion() throws IOException {
        StickerImageView imageView = (StickerImageView) duplicateViewWhileKeepingPostion();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        Log.v("duplicate", getImageLink());
        ImageLoader.loadWithOriginalSizeAtViewMargins(context, getImageLink(), imageView, params.topMargin, params.leftMargin, params.rightMargin, params.bottomMargin);
        Log.v("CON", "FILE");
        return new ArtBordDrawbleHandDraw(context, getImageLink(), imageView);


    }

    @Override
    public View initView() {
        StickerImageView view = null;
        if (positionedBitmap != null) {
            view = new StickerImageView(context);
            // positionedBitmap.imageLink is treated as a local path and gets the file scheme
            // prefixed. Without a positioned bitmap the view is null.
            ImageLoader.loadWithOriginalSize(context, "file://" + positionedBitmap.imageLink, view, positionedBitmap.top, positionedBitmap.left, positionedBitmap.right, positionedBitmap.bottom);
            dragZoomMove.setGestureToView(view);
        }
        return view;
    }
}
