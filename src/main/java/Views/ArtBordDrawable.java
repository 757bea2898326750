package Views;

import SOLNERIX.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanneren.docomics.customviews.StickerImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtBordDrawable extends ArtbordItem {

    public static final String IMAGE_LINK = "image_link";
    public static final String IS_HAND_DRAWING = "hand_drawing";
    private String ImageLink;


    @Override
    public Bitmap getBitmapFromView() {
        StickerImageView imageView = (StickerImageView) view;
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Target size is the inner view minus 20 px, multiplied by the view's scale. For example,
        // a 220x120 inner view at scale 1.5 gives a 300x150 bitmap. A non-positive result makes
        // createScaledBitmap throw, so the inner view must be wider and taller than 20 px.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) ((imageView.getMainView().getWidth() - 20) * imageView.getScaleX()), (int) ((imageView.getMainView().getHeight() - 20) * imageView.getScaleY()), false);
        Matrix matrix = new Matrix();
        // Camera turns the view's X and Y tilt into a 3D perspective matrix. The save and restore
        // pair keeps this camera's state from leaking into later calls.
        Camera camera = new Camera();
        camera.save();
        camera.rotateY(imageView.getRotationY());
        camera.rotateX(imageView.getRotationX());
        camera.getMatrix(matrix);
        camera.restore();
        // preRotate applies the in-plane rotation before the perspective. The resulting bitmap's
        // bounds can therefore be larger than the scaled bitmap.
        matrix.preRotate(imageView.getRotation());
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        Log.v("sssss", bitmap.getWidth() + " " + bitmap.getHeight() + " " + rotated.getWidth() + " " + rotated.getHeight());
        return rotated;
    }

    /**
     * used to create an ArtBoradDrawable from an image link
     *
     * @param context
     * @param imageLink
     */
    public ArtBordDrawable(Context context, String imageLink) {
        super(context);
        ImageLink = imageLink;
        // This constructor builds its own view, and the image is loaded into it asynchronously
        // through ImageLoader.
        view = initView();
    }

    /**
     * used to create an ArtBoardDrawable from an image link and an empty view that will be filled with the image
     *
     * @param context
     * @param imageLink
     * @param view
     */
    public ArtBordDrawable(Context context, String imageLink, View view) {
        super(context);
        ImageLink = imageLink;
        // The view is taken as given. No gesture handler is attached here, so callers pass views
        // that already have one (see duplicateView).
        this.view = view;
    }


    /**
     * used to create an ArtBoardDrawable from Json, an exception will be thrown if a required key is missing
     *
     * @param context
     * @param object
     * @throws JSONException
     */
    public ArtBordDrawable(Context context, JSONObject object) throws JSONException {
        super(context, object);
        // The super constructor only sets up context and helpers. The view itself is created here
        // from the JSON.
        initFromJSON(object);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public ArtBordDrawable duplicate() throws IOException {
        StickerImageView imageView = (StickerImageView) duplicateView();
        // The image is reloaded from the link rather than copied from the current bitmap. The
        // duplicate therefore shares only the link with this item.
        ImageLoader.load(context, ImageLink, imageView, false);
        return new ArtBordDrawable(context, ImageLink, imageView);
    }

    @Override
    public ArtbordItem duplicateWhileKeepingPostion() throws IOException {
        StickerImageView imageView = (StickerImageView) duplicateViewWhileKeepingPostion();
        ImageLoader.load(context, ImageLink, imageView, false);
        return new ArtBordDrawable(context, ImageLink, imageView);
    }

    /**
     * used to convert the ArtBoarDrawable information to Json
     *
     * @throws JSONException
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put(IMAGE_LINK, ImageLink);
        // Always false here. The hand-drawing subclass overwrites this key so that reading it back
        // picks the matching loader.
        jsonObject.put(IS_HAND_DRAWING, false);
        return jsonObject;
    }

    /**
     * used if you want to initialize a view from an image link
     */
    @Override
    public View initView() {
        StickerImageView view = new StickerImageView(context);
        ImageLoader.load(context, ImageLink, view, true);
        dragZoomMove.setGestureToView(view);
        return view;
    }

    /**
     * used to initialize a view from a json, throws an exception if a required key is missing
     *
     * @param object
     * @throws JSONException
     */
    public void initFromJSON(JSONObject object) throws JSONException {
        StickerImageView mainView = (StickerImageView) super.initViewFromJSON(object);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
        boolean isHandDrawing = false;
        // A missing "hand_drawing" key counts as a plain image. The key is the same string as
        // IS_HAND_DRAWING.
        if (object.has("hand_drawing")) isHandDrawing = object.getBoolean("hand_drawing");
        String imageLink = object.getString(IMAGE_LINK);
        if (!isHandDrawing)
            ImageLoader.load(context, imageLink, mainView, false);
        else
            ImageLoader.loadWithOriginalSize(context, imageLink, mainView, params.topMargin, params.leftMargin, params.rightMargin, params.bottomMargin);
        dragZoomMove.setGestureToView(mainView);
        this.view = mainView;
        // The link is stored only after the view is built, so a JSONException leaves the earlier
        // link in place.
        ImageLink = imageLink;
    }

    public String getImageLink() {
        return ImageLink;
    }

    public void setImageLink(String imageLink) {
        ImageLink = imageLink;
    }
}
