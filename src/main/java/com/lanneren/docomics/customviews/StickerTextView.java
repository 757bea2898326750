/*
 * Shows text as a sticker in a horizontally centred TextView, with one corner handle that turns
 * the sticker and another that changes the width of the text box instead of scaling it. init
 * builds the child views and both touch listeners. Each gesture saves its state on ACTION_DOWN,
 * updates the view on each ACTION_MOVE, and on ACTION_UP records an undoable action with the
 * current artboard's action manager. setLayoutParams keeps the sticker sized to its content at its
 * left and top margins and limits the text to the window width. While the sticker is selected, its
 * border is drawn as the text view's background.
 */
package com.lanneren.docomics.customviews;

import Action.ActionResizeText;
import Action.ActionRotateAndZoom;

import SOLNERIX.DensityUtil;

import Views.Manger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanneren.docomics.R;

public class StickerTextView extends StickerView {

    /**
     * Pivot of the rotation in the parent's coordinates; it is set on each rotate touch-down and
     * read on each move.
     */
    private double centerX;
    private double centerY;
    private TextView iv_main;
    private String owner_id;


    public StickerTextView(Context context) {
        super(context);
    }

    @Override
    public View getMainView() {
        // Created once, on the first call; init calls this before anything else. setText uses
        // iv_main directly, so it depends on this having run.
        if (iv_main == null) {

            iv_main = new TextView(getContext());
            iv_main.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        return iv_main;
    }

    public void setText(String text) {

        iv_main.setText(text);
        iv_main.invalidate();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {


        // Only the left and top margins of the given params are kept. Their width and height serve
        // only to derive the right and bottom margins, while the sticker itself wraps its content.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = ((RelativeLayout.LayoutParams) params).leftMargin;
        params1.topMargin = ((RelativeLayout.LayoutParams) params).topMargin;
        params1.rightMargin = DensityUtil.getWindowSize((Activity) getContext()).x - (((RelativeLayout.LayoutParams) params).leftMargin + params.width);
        params1.bottomMargin = DensityUtil.getWindowSize((Activity) getContext()).x - (((RelativeLayout.LayoutParams) params).topMargin + params.height);

        super.setLayoutParams(params1);

        // Measuring with no limit on either axis gives the text's natural single-line width, which
        // is then compared with the window. Example: a window 1080 wide with margin 20 limits the
        // text to 1040, so longer text wraps.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(wSpec, wSpec);

        // Keep the text inside the screen width
        if (getMainView().getMeasuredWidth() > DensityUtil.getWindowSize((Activity) getContext()).x) {
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DensityUtil.getWindowSize((Activity) getContext()).x - DensityUtil.getInternalMargin(getContext()) * 2, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(DensityUtil.getInternalMargin(getContext()), DensityUtil.getInternalMargin(getContext()), DensityUtil.getInternalMargin(getContext()), DensityUtil.getInternalMargin(getContext()));
            getMainView().setLayoutParams(layoutParams2);
        }

    }

    @Override
    public void init(Context context) {
        View mainView = getMainView();

        // Turning clipping off means children are not clipped to their own bounds.
        setClipChildren(false);
        setClipToPadding(false);

        // The handles are set up only after defineImageViews, the superclass step that the next
        // lines rely on for iv_scale and iv_rotate.
        defineImageViews(context);
        iv_scale.setImageResource(R.drawable.ico_resize_text);

        // The text spans the sticker's width inside the internal margin and takes its height from
        // the text. The two 30dp handles sit at the bottom-right and top-right corners.
        FrameLayout.LayoutParams iv_main_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        iv_main_params.gravity = Gravity.CENTER;
        iv_main_params.setMargins(DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext()));

        FrameLayout.LayoutParams iv_scale_params = new FrameLayout.LayoutParams(convertDpToPixel(30, getContext()), convertDpToPixel(30, getContext()));
        iv_scale_params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        FrameLayout.LayoutParams iv_rotate_params = new FrameLayout.LayoutParams(convertDpToPixel(30, getContext()), convertDpToPixel(30, getContext()));
        iv_rotate_params.gravity = Gravity.RIGHT | Gravity.TOP;


        addView(mainView, iv_main_params);
        addView(iv_scale, iv_scale_params);
        iv_rotate.setClickable(true);
        iv_rotate.setFocusable(true);

        // Both handles start hidden. iv_rotate is added after the main view and iv_scale, so it is
        // drawn above them.
        iv_rotate.setVisibility(View.GONE);
        iv_scale.setVisibility(View.GONE);

        addView(iv_rotate, iv_rotate_params);

        // This padding is in raw pixels, not dp.
        mainView.setPadding(10, 10, 10, 10);


        // The listener keeps its own state between events: the layout params and angles saved on
        // ACTION_DOWN are reused by every ACTION_MOVE of the same gesture.
        iv_rotate.setOnTouchListener(new OnTouchListener() {

            RelativeLayout.LayoutParams params;
            float oldRotationforAction;
            float oldRotation;
            float newRotation;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int location[] = new int[2];
                        params = (RelativeLayout.LayoutParams) getLayoutParams();
                        // Saved as the "before" rotation for the undo action created on ACTION_UP.
                        oldRotationforAction = StickerTextView.this.getRotation();
                        StickerTextView.this.getLocationOnScreen(location);
                        centerX = StickerTextView.this.getLeft() + (StickerTextView.this.getWidth() / 2);
                        centerY = StickerTextView.this.getTop() + (StickerTextView.this.getHeight() / 2);
                        // Finger position in the parent's coordinates: the touch offset within the
                        // handle, plus the handle's left edge in the sticker, plus the sticker's
                        // left margin.
                        int fingerCurrentX = (int) (event.getX() + view.getLeft() + params.leftMargin);
                        int fingerCurrentY = (int) (event.getY() + view.getTop() + params.topMargin);
                        // rotation() gives the angle from the pivot to the finger in degrees, with
                        // y pointing down, so clockwise angles are positive.
                        oldRotation = rotation(new Point((float) centerX, (float) centerY),
                                new Point(fingerCurrentX, fingerCurrentY));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int fingerCurrentXOnMove = (int) (event.getX() + view.getLeft() + params.leftMargin);
                        int fingerCurrentYOnMove = (int) (event.getY() + view.getTop() + params.topMargin);
                        newRotation = rotation(new Point((float) centerX, (float) centerY),
                                new Point(fingerCurrentXOnMove, fingerCurrentYOnMove));
                        // The finger arrives in this view's own frame, which turns with the view,
                        // so the angle from the touch-down reference is how far the finger has
                        // turned past the view, and adding it brings the view up to the finger.
                        float angle = newRotation - oldRotation;
                        // A zero-length animation applies the turn at once.
                        StickerTextView.this.animate()
                                .rotationBy(angle)
                                .setDuration(0)
                                .setInterpolator(new LinearInterpolator())
                                .start();

                        StickerTextView.this.postInvalidate();
                        StickerTextView.this.requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        Manger.getInstance(getContext()).getCurrentArtBord().getActionMananger().addAction(new ActionRotateAndZoom(getContext(), oldRotationforAction, getRotation(), getScaleX(), getScaleX(), StickerTextView.this));
                        break;
                }
                // Returning true for every action keeps the rest of the gesture on this handle.
                return true;
            }

        });

        // This handle changes the width of the text box; it leaves the sticker's scale and the
        // text size unchanged.
        iv_scale.setOnTouchListener(new OnTouchListener() {


            int currentHeight = 0;
            RelativeLayout.LayoutParams paramsBig;
            FrameLayout.LayoutParams paramsSmall;
            float oldX;
            float oldY;
            float newX;
            float newY;
            float newScale;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int location[] = new int[2];
                        StickerTextView.this.getLocationOnScreen(location);
                        // paramsBig and paramsSmall copy the outer and inner layout params at
                        // touch-down and become the "before" state of the resize undo action.
                        paramsBig = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsBig.leftMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
                        paramsBig.topMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;

                        paramsSmall = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        paramsSmall.width = getMainView().getLayoutParams().width;
                        paramsSmall.height = getMainView().getLayoutParams().height;
                        paramsSmall.leftMargin = ((FrameLayout.LayoutParams) getMainView().getLayoutParams()).leftMargin;
                        paramsSmall.topMargin = ((FrameLayout.LayoutParams) getMainView().getLayoutParams()).topMargin;

                        paramsSmall.rightMargin = ((FrameLayout.LayoutParams) getMainView().getLayoutParams()).rightMargin;
                        paramsSmall.bottomMargin = ((FrameLayout.LayoutParams) getMainView().getLayoutParams()).bottomMargin;
                        paramsSmall.gravity = Gravity.CENTER;

                        // Distance from the sticker's top-left corner on screen to the finger's
                        // raw screen point; the change in this distance drives the width.
                        oldX = spacing(new Point(location[0], location[1]),
                                new Point(event.getRawX(), event.getRawY()));
                        // Pinning the sticker's height to its current pixel value keeps the box
                        // from resizing vertically while the width changes.
                        currentHeight = getHeight();
                        ((RelativeLayout.LayoutParams) getLayoutParams()).height = currentHeight;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int location1[] = new int[2];
                        StickerTextView.this.getLocationOnScreen(location1);
                        newX = spacing(new Point(location1[0], location1[1]),
                                new Point(event.getRawX(), event.getRawY()));
                        StickerTextView.this.invalidate();
                        // A positive odd step is rounded up to an even one, so that c/2 splits it
                        // evenly between the two sides. A negative odd step has a remainder of -1
                        // in Java and stays odd.
                        int c = (int) (newX - oldX);
                        if (c % 2 == 1) {
                            c++;
                        }
                        // Shrinking stops at a minimum width derived from the text size
                        if ((getMainView().getWidth() + c) > (DensityUtil.dip2px(getContext(), calculatePercantage((int) ((TextView) getMainView()).getTextSize()))) || c > 0) {
                            // The width gains c and the left margin moves left by c/2, so the box
                            // grows about its centre. Example: c of 7 becomes 8, the width grows
                            // by 8 and the left margin drops by 4. A growing step is never blocked
                            // by the minimum.
                            getMainView().getLayoutParams().width = getMainView().getWidth() + c;
                            ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin - c / 2;
                            ((RelativeLayout.LayoutParams) getLayoutParams()).rightMargin = DensityUtil.getWindowSize((Activity) getContext()).x - (((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin + ((RelativeLayout.LayoutParams) getLayoutParams()).width);
                            ((RelativeLayout.LayoutParams) getLayoutParams()).bottomMargin = DensityUtil.getWindowSize((Activity) getContext()).x - (((RelativeLayout.LayoutParams) getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams) getLayoutParams()).height);
                            // oldX moves only when a step is applied, so a blocked shrink keeps
                            // measuring from the last applied position.
                            oldX = newX;
                            oldY = newY;
                        }
                        StickerTextView.this.postInvalidate();
                        StickerTextView.this.requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        newScale = StickerTextView.this.getScaleX();
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.leftMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
                        params1.topMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;
                        // The top margin is clamped to 0, so the resize never leaves the sticker
                        // above the parent's top edge.
                        if(params1.topMargin<0)
                            params1.topMargin=0;
                        // params2 copies the text view's params after the resize; it is the
                        // "after" state that pairs with paramsSmall.
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params2.width = getMainView().getLayoutParams().width;
                        params2.height = getMainView().getLayoutParams().height;

                        params2.leftMargin = ((FrameLayout.LayoutParams) getMainView().getLayoutParams()).leftMargin;
                        params2.topMargin = ((FrameLayout.LayoutParams) getMainView().getLayoutParams()).topMargin;
                        params2.rightMargin = ((FrameLayout.LayoutParams) getMainView().getLayoutParams()).rightMargin;
                        params2.bottomMargin = ((FrameLayout.LayoutParams) getMainView().getLayoutParams()).bottomMargin;
                        params2.gravity = Gravity.CENTER;
                        // Going through setLayoutParams recomputes the right and bottom margins
                        // and re-applies the window-width limit before the action is recorded.
                        setLayoutParams(params1);
                        Manger.getInstance(getContext()).getCurrentArtBord().getActionMananger().addAction(new ActionResizeText(getContext(), paramsBig, params1, paramsSmall, params2, StickerTextView.this));
                        break;
                }


                return true;
            }
        });


    }


    @Override
    public void setBorderToMainView() {
        // Context.getDrawable exists from API 21; older versions use the resources lookup and
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getMainView().setBackground(getContext().getDrawable(R.drawable.border));
        else
            getMainView().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border));
    }

    @Override
    public void unSelectView() {
        // The border is removed from the text view before the superclass deselects the sticker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getMainView().setBackground(null);
        else
            getMainView().setBackgroundDrawable(null);
        super.unSelectView();
    }

    /**
     * Minimum width in dp for a text size given in pixels: 20 times textSize divided by the pixel
     * size of 10dp, using integer division. Example: where 10dp is 20px, a 40px text size gives
     * 40, which the resize handle then converts with dip2px.
     */
    public int calculatePercantage(int textSize) {
        TextView textView = (TextView) getMainView();
        int smallestTextSize = (int) DensityUtil.dip2px(getContext(), 10);
        int smallestPercantage = 20;
        return (smallestPercantage * textSize) / smallestTextSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Consumes the event when nothing is selected or when this sticker is the selected item's
        // view. Otherwise it returns false, so the touch can reach views beneath. The superclass
        // handles every event first.
        if (((Manger.getInstance(getContext()).getCurrentArtBord().getSelectedArtbordItem() == null || Manger.getInstance(getContext()).getCurrentArtBord().getSelectedArtbordItem().getView() == this)))
            return true;
        return false;
    }


    /**
     * Euclidean distance between the two points.
     */
    private float spacing(Point point1, Point point2) {
        float x = point1.x - point2.x;
        float y = point1.y - point2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * atan2 gives the angle of point2 around point1 in degrees, in the range (-180, 180]. Example:
     * point1 (0,0) and point2 (0,10) give 90.
     */
    private float rotation(Point point1, Point point2) {
        double delta_x = (point2.x - point1.x);
        double delta_y = (point2.y - point1.y);
        Log.v("deltas ", delta_x + " " + delta_y);
        Log.v("point1 ", point1.x + " " + point1.y);
        Log.v("point2 ", point2.x + " " + point2.y);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

}
