/*
 * ArtBordText keeps one artboard text item: its text, font, color and size fields, plus a
 * StickerTextView that shows them. It is built from those values (making a new view), from those
 * values and a view made elsewhere, or from JSON, which initFromJSON reads back with defaults.
 * toJSON writes the base transforms and margins, then the text fields and the inner text view's
 * layout width. Duplicates copy the transforms through the base class, copy that width, then
 * restyle the new view through TextManager.changeTextView. getBitmapFromView turns the drawn view
 * into a scaled and rotated bitmap.
 */
package Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanneren.docomics.customviews.StickerTextView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtBordText extends ArtbordItem {
    String font;
    int color;
    int size;

    public static final String TEXT_COLOR = "text_color";
    public static final String TEXT = "text";
    public static final String FONT = "font";
    public static final String TEXT_SIZE = "text_size";
    public static final String TEXT_WIDTH = "text_width";
    String orginalText;



    public String getFont() {
        return font;
    }

    /**
     * used to create a new  ArtBoard text from a text, font size and color
     *
     * @param context
     * @param orginalText
     * @param font
     * @param size
     * @param color
     */
    public ArtBordText(Context context, String orginalText, String font, int size, int color) {
        super(context);
        this.orginalText = orginalText;
        this.size = size;
        this.font = font;
        this.color = color;
        // initView returns null when the text is empty, so view can be null after this
        // constructor.
        view = initView();

    }

    /**
     * used to create an ArtBoardText from a text font size and color and an already emoty view that the text is in
     *
     * @param context
     * @param orginalText
     * @param font
     * @param size
     * @param color
     * @param view
     */
    public ArtBordText(Context context, String orginalText, String font, int size, int color, View view) {
        super(context);
        this.orginalText = orginalText;
        this.size = size;
        this.font = font;
        this.color = color;
        this.view = view;
        // This view did not come from initView, so it gets the drag, zoom and move gestures here.
        dragZoomMove.setGestureToView(view);


    }

    /**
     * used to create an ArtBorText from Json format, an error might be thrown if an error occured
     *
     * @param context
     * @param object
     * @throws JSONException
     */
    public ArtBordText(Context context, JSONObject object) throws JSONException {
        super(context, object);
        // The base JSON constructor only sets the context and helpers; initFromJSON builds the
        // view and fills the fields.
        initFromJSON(object);

    }

    @Override
    public Bitmap getBitmapFromView() {
        StickerTextView imageView = (StickerTextView) view;
        // The drawing cache must be on and built before getDrawingCache returns the current
        // drawing.
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
        Bitmap bitmap = imageView.getDrawingCache();
        // Scale factors set on the view are not in the cache, so they are applied by hand; a 200
        // px wide view with scaleX 1.5 gives a 300 px bitmap, and fractions are cut off by the int
        // cast.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (imageView.getWidth() * imageView.getScaleX()), (int) (imageView.getHeight() * imageView.getScaleY()), false);
        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateY(imageView.getRotationY());
        camera.rotateX(imageView.getRotationX());
        camera.getMatrix(matrix);
        camera.restore();
        // preRotate puts the flat rotation before the 3D tilt from the camera, so each point is
        // turned in plane first, then tilted.
        matrix.preRotate(imageView.getRotation());

        // With a matrix, createBitmap sizes the result to the bounds of the transformed area, so
        // rotated can be larger than bitmap.
        Bitmap rotated=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        return rotated;
    }



    @Override
    public ArtBordText duplicate() {
        StickerTextView textView = (StickerTextView) duplicateView();
        // The inner width is copied so the duplicate wraps its lines the same way as this item.
        textView.getMainView().getLayoutParams().width = ((StickerTextView) (getView())).getMainView().getLayoutParams().width;
        TextManager.changeTextView(context, (TextView) textView.getMainView(), copyText(), font, color, size);
        return new ArtBordText(context, copyText(), font, size, color, textView);
    }

    @Override
    public ArtbordItem duplicateWhileKeepingPostion() throws IOException {
        // Same as duplicate, but the base method keeps the original margins, so the copy sits
        // exactly on top.
        StickerTextView textView = (StickerTextView) duplicateViewWhileKeepingPostion();
        textView.getMainView().getLayoutParams().width = ((StickerTextView) (getView())).getMainView().getLayoutParams().width;
        TextManager.changeTextView(context, (TextView) textView.getMainView(), copyText(), font, color, size);
        return new ArtBordText(context, copyText(), font, size, color, textView);
    }

    @Override
    public View initView() {
        StickerTextView mainView = null;
        // A null text throws here; an empty text gives no view.
        if (!orginalText.isEmpty()) {
            mainView = new StickerTextView(context);
            ((TextView) mainView.getMainView()).setTextSize(size);
            ((TextView) mainView.getMainView()).setTextColor(color);
            // font holds a file name under the assets fonts folder.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            ((TextView) mainView.getMainView()).setTypeface(type);
            dragZoomMove.setGestureToView(mainView);
            mainView.setText(orginalText);

        }

        return mainView;
    }

    @Override
    public View initViewFromJSON(JSONObject object) throws JSONException {
        View stickerView = super.initViewFromJSON(object);
        // The base method only builds the view, so gestures are added here; initFromJSON depends
        // on this override.
        dragZoomMove.setGestureToView(stickerView);
        return stickerView;
    }

    /**
     * used to transfer ArtBoardText to json format
     *
     * @throws JSONException
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put(TEXT, orginalText);
        jsonObject.put(TEXT_COLOR, color);
        jsonObject.put(TEXT_SIZE, size);
        jsonObject.put(FONT, font);
        // The width can be WRAP_CONTENT, which is stored as its negative constant and read back as
        // it is.
        jsonObject.put(TEXT_WIDTH, ((StickerTextView) getView()).getMainView().getLayoutParams().width);
        return jsonObject;
    }

    /**
     * used to initialize a view from json format, throws an exception if an error occured
     *
     * @param object
     * @throws JSONException
     */
    public void initFromJSON(JSONObject object) throws JSONException {
        StickerTextView mainView = (StickerTextView) initViewFromJSON(object);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
        String text = object.getString(TEXT);
        // Missing keys fall back to black, size 24 and the default font path; only TEXT is
        // required.
        int color = Color.BLACK;
        if (object.has(TEXT_COLOR)) color = object.getInt(TEXT_COLOR);
        int size = 24;
        if (object.has(TEXT_SIZE)) size = object.getInt(TEXT_SIZE);
        String font = "fonts/Asmaa.ttf";
        if (object.has(FONT)) font = object.getString(FONT);
        // The stored width is put back, or the text view wraps its content if none was saved.
        if (object.has(TEXT_WIDTH)) {
            ((TextView)mainView.getMainView()).getLayoutParams().width=object.getInt(TEXT_WIDTH);
        }else{
            ((TextView)mainView.getMainView()).getLayoutParams().width=RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        mainView.setText(object.getString(TEXT));
        mainView.invalidate();
        view = mainView;
        this.size = size;
        this.color = color;
        this.font = font;
        orginalText = text;

        // Runs after the fields are set, so the view gets the same text, font, color and size as
        // this item.
        TextManager.changeTextView(context, (TextView) mainView.getMainView(), orginalText, font, color, size);
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public void setOrginalText(String orginalText) {
        this.orginalText = orginalText;
    }

    public String getOrginalText() {
        return orginalText;
    }

    /**
     * used to copy the text inside the original text
     */
    public String copyText(){
        // Builds a new string one character at a time; "Hi" gives an equal "Hi", and an empty text
        // gives "".
        String s="";
        for(int i=0; i < orginalText.length(); i++){
            s=s+orginalText.charAt(i);
        }
        return s;
    }

}
