package SOLNERIX;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;

import com.lanneren.docomics.customviews.StickerView;

/**
 * Conversions between dp and pixels, and the sizes the editor lays itself out by.
 */
public class DensityUtil {

    public static float dip2px(Context context, float dp) {
        return StickerView.convertDpToPixel(dp, context);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static Point getWindowSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** Margin between a sticker's frame and its content: half a corner handle. */
    public static int getInternalMargin(Context context) {
        return (int) dip2px(context, StickerView.BUTTON_SIZE_DP / 2f);
    }

    public static int getActionbarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
