/*
 * Shows an image as a sticker, stretched to fill its bounds, on top of the handles and border that
 * StickerView provides. Rotation calls go to the image alone. Scale calls counter-scale the
 * inherited iv_scale, iv_rotate and iv_border, so the controls keep their on-screen size while the
 * sticker grows. setLayoutParams expects RelativeLayout params and an Activity context; it derives
 * the right and bottom margins from the window size and fits the border inside the internal
 * margin. A touch is consumed only over an opaque pixel while no artboard item is selected.
 */
package com.lanneren.docomics.customviews;

import SOLNERIX.DensityUtil;

import Views.Manger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StickerImageView extends StickerView
{
    /**
     * Stored and returned unchanged; nothing in this class reads it.
     */
    private String owner_id;
    private ImageView iv_main;

    public StickerImageView(Context context) {
        super(context);
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOwnerId(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getOwnerId() {
        return owner_id;
    }

    @Override
    public View getMainView() {
        // Created on the first call and reused after that, so every later call returns the same
        // ImageView. FIT_XY stretches the image to the view's bounds without keeping its aspect
        // ratio.
        if (iv_main == null)
        {
            iv_main = new ImageView(getContext());
            iv_main.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return iv_main;
    }


    /**
     * The X and Y tilts go only to the image view, so the handles and border stay flat; the
     * matching getters read the tilt back from the same image view.
     */
    @Override
    public void setRotationX(float rotationX)
    {
        getMainView().setRotationX(rotationX);
    }

    @Override
    public void setRotationY(float rotationX)
    {
        getMainView().setRotationY(rotationX);
    }

    @Override
    public float getRotationX()
    {
        return getMainView().getRotationX();
    }

    @Override
    public float getRotationY()
    {
        return getMainView().getRotationY();
    }


    /**
     * Scales the handles by 1/scaleX so they keep their size. The border is widened to the image
     * width times scaleX and then scaled by 1/scaleX itself, so once the whole sticker is scaled
     * its visible width matches the image. Example: width 200 and scaleX 2 give params 400, times
     * 0.5, times 2, which shows 400, the same as 200 times 2.
     */
    @Override
    public void setScaleX(float scaleX) {

        iv_scale.setScaleX(1 / scaleX);
        iv_rotate.setScaleX(1 / scaleX);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_border.getLayoutParams();

        params.width = (int) (getMainView().getWidth() * scaleX);

        iv_border.setLayoutParams(params);
        iv_border.setScaleX(1 / scaleX);

        iv_border.invalidate();

        super.setScaleX(scaleX);


    }


    @Override
    public void setScaleY(float scaleY) {

        iv_scale.setScaleY(1 / scaleY);
        iv_rotate.setScaleY(1 / scaleY);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_border.getLayoutParams();

        params.height = (int) (getMainView().getHeight() * scaleY);

        iv_border.setLayoutParams(params);
        iv_border.setScaleY(1 / scaleY);
        iv_border.invalidate();


        super.setScaleY(scaleY);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);
        // The view is rendered to a bitmap so that the pixel under the finger can be tested; a
        // touch point outside the bitmap makes getPixel throw inside the try, which leaves
        // touchable false.
        Bitmap bitmap = loadBitmapFromView(this);
        boolean touchable = false;
        try {
            int pixel = bitmap.getPixel((int) event.getX(), (int) event.getY());
            destroyDrawingCache();
            bitmap.recycle();
            // Consume the touch only on a non-transparent pixel while nothing is selected
            touchable = (Manger.getInstance(getContext()).getCurrentArtBord().getSelectedArtbordItem() == null) && pixel != 0;
        } catch (Exception e)
        {

        }
        if(!touchable)
            return false;
        return true;
    }

    /**
     * These accessors use iv_main directly, so getMainView must already have created it.
     */
    public void setImageBitmap(Bitmap bmp) {

        iv_main.setImageBitmap(bmp);

    }


    public Drawable getDrawable() {
        return iv_main.getDrawable();

    }

    public void setImageResource(int res_id) {
        iv_main.setImageResource(res_id);

    }

    public void setImageDrawable(Drawable drawable) {

        iv_main.setImageDrawable(drawable);


    }

    /**
     * Requires the current drawable to be a BitmapDrawable; any other drawable type fails the
     * cast.
     */
    public Bitmap getImageBitmap() {
        return ((BitmapDrawable)iv_main.getDrawable()).getBitmap();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        // The params must be RelativeLayout params and the context must be an Activity. The right
        // margin takes the rest of the window: a window 1080 wide, left margin 100 and width 300
        // give 680.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) params;
        p.rightMargin = DensityUtil.getWindowSize((Activity) getContext()).x - (p.leftMargin + p.width);
        p.bottomMargin = DensityUtil.getWindowSize((Activity) getContext()).x - (p.topMargin + p.height);

        super.setLayoutParams(p);

        // The border gets the sticker size less the internal margin on each side, multiplied by
        // the current scale and then counter-scaled as in setScaleX. Example: width 300, margin 20
        // and scaleX 1.5 give 260 times 1.5, which is 390.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(   (int) ((params.width - DensityUtil.getInternalMargin(getContext())*2) * getScaleX()),(int) ((params.height- DensityUtil.getInternalMargin(getContext())*2) * getScaleY()));
        params1.height = (int) ((params.height - DensityUtil.getInternalMargin(getContext())*2) * getScaleY());
        params1.width = (int) ((params.width - DensityUtil.getInternalMargin(getContext())*2) * getScaleX());
        params1.gravity=Gravity.CENTER;


        params1.setMargins(DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext()));

        iv_border.setLayoutParams(params1);
        iv_border.setScaleY(1 / getScaleY());
        iv_border.setScaleX(1 / getScaleX());
        iv_border.invalidate();
        iv_border.requestLayout();


    }


}
