/*
 * Holds, in static fields, the default color, size and font for text, plus the UI listener
 * notified after each default changes; a setter called before setShouldUpdateUiListner
 * dereferences null. The edit methods write a new style onto an existing ArtBordText's fields and
 * its StickerTextView, then re-apply the stored original text. Fonts come from the app assets
 * under "fonts/", so the default resolves to "fonts/Asmaa1.ttf".
 */
package Views;

import EventListner.ShouldUpdateUiListner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.lanneren.docomics.customviews.StickerTextView;

public class TextManager {
    private static ShouldUpdateUiListner shouldUpdateUiListner;
    public static void setShouldUpdateUiListner(ShouldUpdateUiListner shouldUpdateUiListner)
    {
        TextManager.shouldUpdateUiListner = shouldUpdateUiListner;
    }

    private static int currentColor = Color.BLACK;
    private static int currentSize = 10;
    public static  int TEXT_OFFSET = 5 ;
    private static String currentFont = "Asmaa1.ttf";


    public static void setCurrentColor(int currentColor) {
        TextManager.currentColor = currentColor;
        shouldUpdateUiListner.shouldUpdateUi();
    }

    public static void setCurrentSize(int currentSize) {
        TextManager.currentSize = currentSize;
        shouldUpdateUiListner.shouldUpdateUi();
    }

    public static void setCurrentFont(String currentFont) {
        TextManager.currentFont = currentFont;
        shouldUpdateUiListner.shouldUpdateUi();

    }

    public static String getCurrentFont() {
        return TextManager.currentFont;
    }

    public static int getCurrentColor() {
        return TextManager.currentColor;
    }

    public static int getCurrentSize() {
        return TextManager.currentSize;
    }

    /**
     * Updates the model first and then the inner TextView, so saved data and screen match.
     */
    public static void editColor(Context context, ArtBordText text, int color) {
        text.color = color;
        StickerTextView stickerTextView = (StickerTextView) text.getView();
        ((TextView) stickerTextView.getMainView()).setTextColor(color);
        stickerTextView.setText(text.orginalText);
    }

    public static void editText(Context context, ArtBordText text, String textString) {
        text.orginalText = textString;
        StickerTextView stickerTextView = (StickerTextView) text.getView();
        stickerTextView.setText(textString);

    }

    /**
     * Styles a plain TextView with explicit values; TextView.setTextSize treats `size` as scaled
     * pixels.
     */
    public static void changeTextView(Context context, TextView textView, String text, String font, int color, int size) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(size);
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
        textView.setTypeface(type);
    }

    /**
     * The size is stored on the model and applied to the inner TextView in scaled pixels.
     */
    public static void editSize(Context context, ArtBordText text, int size) {
        text.size = size;
        StickerTextView stickerTextView = (StickerTextView) text.getView();
        ((TextView) stickerTextView.getMainView()).setTextSize(size);

        stickerTextView.setText(text.orginalText);
    }

    /**
     * The typeface is loaded from assets on every call; a font name not found under "fonts/" makes
     * createFromAsset throw.
     */
    public static void editFont(Context context, ArtBordText text, String font) {
        text.font = font;
        StickerTextView stickerTextView = (StickerTextView) text.getView();
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
        ((TextView) stickerTextView.getMainView()).setTypeface(type);
        stickerTextView.setText(text.orginalText);
    }


}
