/*
 * An abstract FrameLayout wraps a content view, supplied by the subclass through getMainView, with
 * a border, a resize handle and a rotate handle, and lets the user drag, scale and rotate it by
 * touch. Each constructor calls init, which creates the handle views and tags them, adds them with
 * their layout params and attaches one shared touch listener, then hides the handles. Touches are
 * ignored until selectView sets selected. The listener branches on the touched view's tag to move,
 * scale or rotate. When a scale or rotate gesture ends, it records an ActionRotateAndZoom with the
 * before and after rotation and scale in the current art board's action manager.
 */
package com.lanneren.docomics.customviews;

import Action.ActionRotateAndZoom;

import SOLNERIX.DensityUtil;

import Views.Manger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanneren.docomics.R;

public abstract class StickerView extends FrameLayout {
    public static final String TAG = "com.knef.stickerView";

    /**
     * Gates all touch handling: the listener returns false while this is false, and only
     * selectView sets it to true.
     */
    public boolean selected;
    ImageView iv_rotate;
    ImageView iv_scale;
    /**
     * Pivot of the current scale or rotate gesture, set on ACTION_DOWN. It is in screen
     * coordinates for scaling but in parent coordinates for rotating.
     */
    private double centerX, centerY;

    /**
     * Raw screen position of the previous drag event. It is -1 until the first ACTION_DOWN on the
     * frame.
     */
    private float move_orgX = -1, move_orgY = -1;

    ImageView iv_border;
    /**
     * iv_rotate_hidden has no image and shares the "iv_rotate" tag and layout params with
     * iv_rotate. Added last, it sits on top of the visible rotate handle and is the view that
     * actually receives rotate touches.
     */
    ImageView iv_rotate_hidden;

    /**
     * A scale move is applied only if the resulting factor is strictly greater than this.
     */
    public static final double MIN_SCALE_FACTOR = 0.3;

    public static final int BUTTON_SIZE_DP = 30;
    // Width and height of the sticker view frame
    public static final int SELF_SIZE_DP = 100;


    /**
     * Only this constructor turns drawing on with setWillNotDraw(false); the XML constructors
     * leave the FrameLayout default.
     */
    public StickerView(Context context) {
        super(context);
        setWillNotDraw(false);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Creates the handles and sets the tags the touch listener dispatches on, so it must run
     * before defineLayoutParams. It calls getMainView(), which a subclass must make return a
     * non-null view already while the super constructor runs.
     */
    public void defineImageViews(Context context) {
        iv_scale = new ImageView(context);
        iv_border = new ImageView(context);
        iv_rotate = new ImageView(context);
        iv_rotate_hidden = new ImageView(context);
        iv_scale.setImageResource(R.drawable.ico__handle_resize);
        iv_rotate.setImageResource(R.drawable.ico__handle_rotate);
        selected = false;

        setTag("DraggableViewGroup");
        getMainView().setTag("MainView");
        iv_scale.setTag("iv_scale");
        iv_rotate.setTag("iv_rotate");
        iv_rotate_hidden.setTag("iv_rotate");
    }

    /**
     * The frame is a SELF_SIZE_DP square centred in its parent. The content view fills it minus an
     * internal margin, and the border fills it completely. Views added later draw over earlier
     * ones, so the handles sit on top of the content.
     */
    public void defineLayoutParams() {

        LayoutParams this_params
                = new LayoutParams((int) DensityUtil.dip2px(getContext(), SELF_SIZE_DP)
                , (int) DensityUtil.dip2px(getContext(), SELF_SIZE_DP));

        this_params.gravity = Gravity.CENTER;

        LayoutParams iv_main_params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        iv_main_params.gravity = Gravity.CENTER;
        iv_main_params.setMargins(
                DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext()),
                DensityUtil.getInternalMargin(getContext())
        );

        LayoutParams iv_border_params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        iv_border_params.gravity = Gravity.CENTER;

        LayoutParams iv_scale_params = new LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()),
                convertDpToPixel(BUTTON_SIZE_DP, getContext())
        );
        iv_scale_params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        LayoutParams iv_rotate_params = new LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()),
                convertDpToPixel(BUTTON_SIZE_DP, getContext())
        );
        // The same params object is passed to both rotate views, so they share one size and
        // top-right placement.
        iv_rotate_params.gravity = Gravity.TOP | Gravity.RIGHT;

		/* Layout Gravity is for the Image Views... */

        addView(getMainView(), iv_main_params);
        addView(iv_border, iv_border_params);
        addView(iv_scale, iv_scale_params);
        addView(iv_rotate, iv_rotate_params);
        addView(iv_rotate_hidden, iv_rotate_params);

        // Only the frame, the scale handle and the hidden rotate handle get the listener; the
        // visible iv_rotate never receives these touches.
        setOnTouchListener(mTouchListener);

        iv_scale.setOnTouchListener(mTouchListener);
        iv_rotate_hidden.setOnTouchListener(mTouchListener);

        // Padding is in raw pixels here, not dp, unlike the handle sizes.
        getMainView().setPadding(10, 10, 10, 10);
    }

    /**
     * Turning off clipping lets children draw outside this view's bounds. unSelectView runs last,
     * so a new sticker starts with its handles hidden and touches ignored.
     */
    public void init(Context context) {
        setClipChildren(false);
        setClipToPadding(false);
        defineImageViews(context);
        defineLayoutParams();
        unSelectView();

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void selectView() {
        selected = true;
        iv_rotate.setVisibility(VISIBLE);
        iv_scale.setVisibility(VISIBLE);
        iv_border.setVisibility(VISIBLE);
        setBorderToMainView();
    }

    /**
     * iv_rotate_hidden is left visible, but it shows no image and its touches are ignored while
     * selected is false.
     */
    public void unSelectView() {
        selected = false;
        iv_rotate.setVisibility(GONE);
        iv_scale.setVisibility(GONE);
        iv_border.setVisibility(GONE);
    }

    /**
     * Uses Context.getDrawable on Lollipop and newer, and the older Resources.getDrawable with
     * setBackgroundDrawable before that.
     */
    public void setBorderToMainView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_border.setBackground
                    (getContext().getDrawable(R.drawable.border));
        } else
            iv_border.setBackgroundDrawable(
                    getContext().getResources().getDrawable(R.drawable.border));

    }


    /**
     * Enables and builds v's drawing cache and returns that cached bitmap. The cache stays enabled
     * on v afterwards.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    class Point {
        float x, y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One listener instance serves all three touch targets. Its fields carry gesture state from
     * ACTION_DOWN to MOVE and UP, so only one gesture is tracked at a time.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        RelativeLayout.LayoutParams params;
        float oldScale;
        float newScale;
        float oldRotation;
        float newRotation;
        float oldDist;
        float newDist;
        float oldRotationforAction;
        Point oldPoint;
        Point newPoint;
        Point center;
        @Override
        public boolean onTouch(View view, android.view.MotionEvent event) {
            // Returning false lets unselected stickers pass touches on. getTag() is dereferenced
            // below, so every view given this listener must have a tag.
            if (!selected)
                return false;
            if (view.getTag().equals("DraggableViewGroup")) {

                // The drag moves the sticker by the change in raw position since the previous
                // event. For example, a down at (100,200) and a move to (110,195) shift it by +10
                // in x and -5 in y, and the origin becomes (110,195).
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        move_orgX = event.getRawX();
                        move_orgY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.v(TAG, "sticker view action move");
                        // Calculate the distance moved
                        float dx = event.getRawX() - move_orgX;
                        float dy = event.getRawY() - move_orgY;

                        // Move the sticker view to the new position
                        StickerView.this.setX(StickerView.this.getX() + dx);
                        StickerView.this.setY(StickerView.this.getY() + dy);

                        // Update the starting position for the next movement calculation
                        move_orgX = event.getRawX();
                        move_orgY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.v(TAG, "sticker view action up");

                        break;
                    default:
                        break;
                }
            }

            else if (view.getTag().equals("iv_scale")) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The starting scale is kept for the action recorded on ACTION_UP.
                        oldScale = StickerView.this.getScaleX();
                        // The cast assumes the sticker's parent is a RelativeLayout; any other
                        // parent makes it throw ClassCastException.
                        params = (RelativeLayout.LayoutParams) getLayoutParams();
                        int[] location=new int[2];
                        StickerView.this.getLocationOnScreen(location);
                        oldPoint = new Point((int) event.getRawX(), event.getRawY());
                        // The centre is the on-screen top-left plus half the scaled size, using
                        // scaleX for both axes. For example, location (200,300), size 100 and
                        // scale 1.5 give a centre of (275,375).
                        centerX = location[0]+ StickerView.this.getWidth()*StickerView.this.getScaleX()/2;
                        centerY = location[1] + StickerView.this.getHeight()*StickerView.this.getScaleX()/2;

                        center = new Point((int)centerX, (int)centerY);

                        oldDist = spacing(oldPoint, center);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        newPoint = new Point(event.getRawX(), event.getRawY());
                        newDist = spacing(newPoint, center);
                        // The new scale is the ratio of distances from the centre times the
                        // current scale. For example, distances 50 then 60 at scale 1.0 give 1.2.
                        // oldDist advances only when a scale is accepted, so moves rejected below
                        // the minimum are measured from the last accepted distance.
                        float newScale = (newDist / oldDist)*StickerView.this.getScaleX();

                        if (newScale > MIN_SCALE_FACTOR) {
                            StickerView.this.setScaleX(newScale);
                            StickerView.this.setScaleY(newScale);

                            oldDist = newDist;
                        }

                        StickerView.this.postInvalidate();
                        StickerView.this.requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The final scale is read back from the view; rotation is recorded
                        // unchanged, before and after.
                        newScale = StickerView.this.getScaleX();
                        Manger.getInstance(getContext()).getCurrentArtBord().getActionMananger().addAction(
                                new ActionRotateAndZoom(
                                        getContext(),
                                        StickerView.this.getRotation(),
                                        StickerView.this.getRotation(),
                                        oldScale,
                                        newScale,
                                        StickerView.this
                                ));
                        break;
                }
            } else if (view.getTag().equals("iv_rotate")) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        int[] location=new int[2];
                        params = (RelativeLayout.LayoutParams) getLayoutParams();
                        // The rotation at gesture start is kept for the action recorded on
                        // ACTION_UP.
                        oldRotationforAction  = StickerView.this.getRotation();
                        StickerView.this.getLocationOnScreen(location);
                        // This pivot uses layout position and unscaled size in parent coordinates,
                        // not the screen location fetched just above.
                        centerX = StickerView.this.getLeft()+ StickerView.this.getWidth()/2;
                        centerY = StickerView.this.getTop()+ StickerView.this.getHeight()/2;

                        // The touch point is converted from the handle's local coordinates into
                        // parent coordinates by adding the handle's offset inside the sticker and
                        // the sticker's margins.
                        oldRotation = rotation(new Point((float)centerX, (float)centerY),
                                new Point(event.getX() + view.getLeft() + params.leftMargin,
                                        event.getY() + view.getTop() + params.topMargin));
                        oldPoint = new Point(event.getRawX(), event.getRawY());

                        break;
                    case MotionEvent.ACTION_MOVE:
                        newRotation = rotation(new Point((float)centerX, (float)centerY),
                                new Point(event.getX() + view.getLeft() + params.leftMargin,
                                        event.getY() + view.getTop() + params.topMargin));

                        // oldRotation is not updated during moves, so each move rotates by the
                        // full angle between the down point and the current point. For example,
                        // with the centre at (150,150), a down at (200,150) gives 0 and a move to
                        // (150,200) gives 90, so rotationBy(90) is applied.
                        float angle = newRotation - oldRotation;
                        // A zero-duration animation applies the rotation immediately.
                        StickerView.this.animate().rotationBy(angle).setDuration(0)
                                .setInterpolator(new LinearInterpolator()).start();


                        StickerView.this.postInvalidate();
                        StickerView.this.requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The recorded action holds the start and end rotation, with scale the
                        // same before and after.
                        Manger.getInstance(getContext()).getCurrentArtBord().getActionMananger().addAction(
                                new ActionRotateAndZoom(
                                        getContext(),
                                        oldRotationforAction,
                                        StickerView.this.getRotation(),
                                        StickerView.this.getScaleX(),
                                        StickerView.this.getScaleX(),
                                        StickerView.this
                                ));




                        break;
                }
            }

            // Consuming the event is what makes later MOVE and UP events for the same gesture
            // reach this listener.
            return true;
        }

        // Euclidean distance between the two points.
        private float spacing(Point one, Point two) {
            float x = one.x - two.x;
            float y = one.y - two.y;
            return (float) Math.sqrt(x * x + y * y);
        }

        // Angle of two around center in degrees, in the range -180 to 180, measured from the +x
        // axis. Because screen y grows downward, positive angles turn clockwise.
        private float rotation(Point center, Point two) {
            double delta_x = (two.x - center.x);
            double delta_y = (two.y - center.y);
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }
    };

    /**
     * Subclasses override this to supply the content view. Both defineImageViews and
     * defineLayoutParams call it during construction.
     */
    public View getMainView() {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Scales dp by densityDpi/160 and truncates. For example, 30 dp at 480 dpi gives 90 px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

}
