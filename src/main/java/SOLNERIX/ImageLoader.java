/*
 * Loads images from links with Glide as bitmaps and places them in sticker views or as the art
 * board's background. Each sticker loader first hides its view. In the Glide callback it sets the
 * bitmap, sizes the view's RelativeLayout params from the bitmap plus twice DensityUtil's internal
 * margin, sets the margins and shows the view again. loadBackground shows white for a missing link
 * and otherwise loads the bitmap as a background drawable, setting the static isLoading flag for
 * the length of its request. getBackgroundLink turns a bare background name into an asset URI of
 * the kind loadBackground can load.
 */
package SOLNERIX;

import Views.ArtBord;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanneren.docomics.R;
import com.lanneren.docomics.customviews.StickerImageView;
import com.lanneren.docomics.customviews.StickerView;

public class ImageLoader {
    public final static String TAG = ImageLoader.class.getSimpleName();

    /**
     * Flag kept as an int and shared by every caller: loadBackground sets it to 1 when it starts a
     * request and back to 0 once the bitmap has been applied.
     */
    public static int isLoading = 0;

    /**
     * Shows the image at the fixed height of the image_size dimension, keeping its aspect ratio.
     * When def is true the view is also pushed down to a computed top margin, and context must
     * then be an Activity because of the cast.
     */
    public static void load(final Context context, String link, final StickerImageView imageView, final boolean def) {
        imageView.setVisibility(View.GONE);
        // The request is tied to context's lifecycle through Glide.with, and the result arrives
        // later in onResourceReady, so the view stays hidden until then.
        GlideApp.with(context)
                .asBitmap()
                .load(link)
                .override((int) context.getResources().getDimension(R.dimen.image_size), 0)
                .fitCenter()
                .into(new SimpleTarget<Bitmap>() {
                    // These overrides up to onLoadStarted only call the SimpleTarget versions and
                    // add no behaviour of their own.
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                    }

                    @Override
                    public void setRequest(Request request) {
                        super.setRequest(request);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public Request getRequest() {
                        return super.getRequest();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);

                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap's own dimensions drive the layout, not the override size
                        // requested above.
                        int oldW = resource.getWidth();
                        int oldH = resource.getHeight();
                        int newH = (int) context.getResources().getDimension(R.dimen.image_size);
                        // Integer division truncates. For example, a 400x200 bitmap with a 150px
                        // image_size gives newW = 400*150/200 = 300.
                        int newW = (oldW * newH) / oldH;

                        RelativeLayout.LayoutParams params;
                        // Existing params are reused so that margins and rules set earlier
                        // survive, and only width and height change. The cast requires the view's
                        // params to be RelativeLayout params.
                        if (imageView.getLayoutParams() == null) {
                            // Both axes get twice the internal margin, one margin per side around
                            // the bitmap. With a margin of 12 the 300x150 bitmap gets a 324x174
                            // view.
                            params  = new RelativeLayout.LayoutParams(newW + (DensityUtil.getInternalMargin(context) * 2), newH + (DensityUtil.getInternalMargin(context) * 2));
                        } else {
                            params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            params.height = newH + (DensityUtil.getInternalMargin(context) * 2);
                            params.width = newW + (DensityUtil.getInternalMargin(context) * 2);
                        }
                        if (def) {
                            // The top margin is the x value of DensityUtil.getWindowSize minus the
                            // view's full height. The view's bottom edge therefore sits that many
                            // pixels below the parent's top. With x = 1080, newH = 150 and margin
                            // 12, the result is 1080-150-24 = 906.
                            params.topMargin = DensityUtil.getWindowSize((Activity) context).x - newH - (DensityUtil.getInternalMargin(context) * 2);
                        }
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(resource);
                        // The view becomes visible only after both its size and its bitmap are
                        // set.
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Shows the image at the size Glide decodes without an override. The view box is centred on
     * the position given by top and left, while right and bottom pass through unchanged.
     */
    public static void loadWithOriginalSize(final Context context, String link, final StickerImageView imageView, final int top, final int left, final int right, final int bottom) {
        imageView.setVisibility(View.GONE);
        GlideApp.with(context)
                .asBitmap()
                .load(link)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                        // Logging only; it has no effect on the layout.
                        Log.i(TAG, StickerView.convertDpToPixel(30, context) + " " + DensityUtil.getInternalMargin(context) / 2);
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(resource.getWidth() + (DensityUtil.getInternalMargin(context) * 2) + 20, resource.getHeight() + (DensityUtil.getInternalMargin(context) * 2) + 20);
                        // Subtracting the margin plus 10, half of the extra 20, keeps the enlarged
                        // box centred on the requested spot. For example, top = 100 with margin 12
                        // gives topMargin 78.
                        params.topMargin = top - DensityUtil.getInternalMargin(context) - 10;
                        params.leftMargin = left - DensityUtil.getInternalMargin(context) - 10;
                        params.rightMargin = right;
                        params.bottomMargin = bottom;
                        imageView.setLayoutParams(params);
                        imageView.setVisibility(View.VISIBLE);
                        // invalidate forces a redraw with the new bitmap and bounds.
                        imageView.invalidate();
                    }
                });
    }

    /**
     * Uses the same box size as loadWithOriginalSize, but the margins are applied exactly as
     * given, so the enlarged box's top-left corner sits at (left, top) instead of being centred
     * there.
     */
    public static void loadWithOriginalSizeAtViewMargins(final Context context, String link, final StickerImageView imageView, final int top, final int left, final int right, final int bottom) {
        imageView.setVisibility(View.GONE);
        GlideApp.with(context)
                .asBitmap()
                .load(link)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                        RelativeLayout.LayoutParams params;
                        params = new RelativeLayout.LayoutParams(resource.getWidth() + (DensityUtil.getInternalMargin(context) * 2) + 20, resource.getHeight() + (DensityUtil.getInternalMargin(context) * 2) + 20);
                        params.topMargin = top;
                        params.leftMargin = left;
                        params.rightMargin = right;
                        params.bottomMargin = bottom;
                        imageView.setLayoutParams(params);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.invalidate();
                    }
                });
    }


    public static void loadBackground(final Context context, String link, final ArtBord artBord) {
        // Null and empty links both fall back to a white background without starting a request and
        // leave isLoading unchanged.
        if (link == null) {
            artBord.setBackgroundColor(context.getResources().getColor(R.color.white));
            return;
        } else if (link.isEmpty()) {
            artBord.setBackgroundColor(context.getResources().getColor(R.color.white));
            return;
        }
        isLoading = 1;
        GlideApp.with(context)
                .asBitmap()
                .load(link)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // Wraps the loaded bitmap so it can serve as a View background.
                        Drawable drawable = new BitmapDrawable(bitmap);
                        // setBackground exists only from API 16 (Jelly Bean); older versions need
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            artBord.setBackground(drawable);
                        } else {
                            artBord.setBackgroundDrawable(drawable);
                        }

                        isLoading = 0;
                    }
                });
    }

    public static String getBackgroundLink(String backgroundLink) {
        if (backgroundLink == null) {
            backgroundLink = "";
        } else if (!backgroundLink.contains("file://")) {
            backgroundLink = "file:///android_asset/backgrounds/" + backgroundLink;
        }
        return backgroundLink;
    }
}
