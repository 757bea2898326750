/*
 * Drives drag, pinch-scale and two-finger rotation of the current artboard's selected item from
 * touch events, and records each finished gesture as an action holding its before and after state.
 * setGestureToMainView puts a listener on the shared main view that moves whatever item is
 * selected. setGestureToView puts one on an item view that acts only while that view is the
 * selection and the artboard lock is free or held for it. In each listener ACTION_DOWN snapshots
 * the layout and starts DRAG, a second finger switches to ZOOM, and ACTION_UP or ACTION_POINTER_UP
 * pushes an ActionMoveView or ActionRotateAndZoom and unlocks the artboard.
 */
package SOLNERIX;

import Action.ActionMoveView;
import Action.ActionRotateAndZoom;

import Popups.PopupDraw;

import Views.ArtbordItem;
import Views.Manger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.lanneren.docomics.MainActivity;
import com.lanneren.docomics.customviews.StickerTextView;
import com.lanneren.docomics.customviews.StickerView;

public class DragZoomMove {

    Context context;
    public static final String TAG = DragZoomMove.class.getSimpleName();
    /**
     * Looked up once here, but every event asks it for the current artboard, so the listeners
     * follow whichever artboard is current when the event arrives.
     */
    Manger manger;

    public DragZoomMove(Context context) {
        this.context = context;
        this.manger = Manger.getInstance(context);
    }

    /**
     * Touches that reach the main view act on the selected item rather than on the view under the
     * finger, so a touch starting outside the item still moves it.
     */
    public void setGestureToMainView() {


        RelativeLayout relativeLayout = manger.mainView;
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            // Gesture state survives between calls because it lives in the listener; dx and dy are
            // the finger's raw offset from the item's left and top margins at ACTION_DOWN, so the
            // grabbed point stays under the finger while dragging.
            float dx = 0, dy = 0, x = 0, y = 0, angle = 0;
            RelativeLayout.LayoutParams parms;
            int startwidth, startheight;
            float scalediffX, scalediffY;
            float oldScale;
            float oldRadians;
            private static final int NONE = 0;
            private static final int DRAG = 1;
            private static final int ZOOM = 2;
            // NONE until ACTION_DOWN sets DRAG; a second finger more than 10 px away switches to
            // ZOOM, and ACTION_POINTER_UP sets NONE so the finger still down no longer drags the
            // item.
            private int mode = NONE;

            // oldDist and d hold the finger spacing and the angle in degrees from the last applied
            // ZOOM step, and each move scales and rotates relative to them.
            private float oldDist = 1f;
            private float d = 0f;
            private float newRot = 0f;
            // Before state for ActionMoveView, built as a new object because parms is the view's
            // live params and is edited in place during the drag; null until the first
            // ACTION_DOWN, so an ACTION_UP without one records no move.
            RelativeLayout.LayoutParams startParams = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // While either eyedropper is active it receives every main-view event and the
                // event is consumed, so the selection is not moved while a colour is picked.
                if (MainActivity.textOptions != null && MainActivity.textOptions.eyeDropperActivated) {
                    MainActivity.textOptions.EyeDropper(event, relativeLayout);
                    return true;
                }
                if (PopupDraw.drawingOptions != null && PopupDraw.drawingOptions.eyeDropperActivated) {
                    PopupDraw.drawingOptions.EyeDropper(event, relativeLayout);
                    return true;
                }

                // With no selection the listener returns false, leaving the event unconsumed.
                ArtbordItem selectable = manger.getCurrentArtBord().getSelectedArtbordItem();

                if (selectable != null) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // parms is the view's own LayoutParams object, which ACTION_MOVE edits
                            // in place and then re-applies with setLayoutParams.
                            parms = (RelativeLayout.LayoutParams) selectable.getView().getLayoutParams();

                            // Size comes from the laid-out view rather than from parms, so it is
                            // in pixels even if parms holds MATCH_PARENT or WRAP_CONTENT.
                            startParams = new RelativeLayout.LayoutParams(selectable.getView().getWidth(), selectable.getView().getHeight());
                            startParams.bottomMargin = parms.bottomMargin;
                            startParams.leftMargin = parms.leftMargin;
                            startParams.rightMargin = parms.rightMargin;
                            startParams.topMargin = parms.topMargin;
                            startwidth = parms.width;
                            startheight = parms.height;
                            x = event.getRawX();
                            y = event.getRawY();
                            // A touch at raw x 350 on an item with leftMargin 200 gives dx 150;
                            // moving the finger to 400 later sets leftMargin 250.
                            dx = event.getRawX() - parms.leftMargin;
                            dy = event.getRawY() - parms.topMargin;
                            mode = DRAG;
                            break;
                        case MotionEvent.ACTION_UP:

                            // The end state is read back from the view and copied field by field
                            // into a new params object, so the recorded action does not share the
                            // live instance.
                            parms = (RelativeLayout.LayoutParams) manger.getCurrentArtBord().getSelectedArtbordItem().getView().getLayoutParams();
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(manger.getCurrentArtBord().getSelectedArtbordItem().getView().getWidth(), manger.getCurrentArtBord().getSelectedArtbordItem().getView().getHeight());


                            layoutParams.leftMargin = parms.leftMargin;
                            layoutParams.rightMargin = parms.rightMargin;
                            layoutParams.bottomMargin = parms.bottomMargin;
                            layoutParams.topMargin = parms.topMargin;
                            if (startParams != null) {
                                manger.getCurrentArtBord().getActionMananger().addAction(new ActionMoveView(context, startParams, layoutParams, manger.getCurrentArtBord().getSelectedArtbordItem().getView()));
                            }
                            // Releases the artboard lock so other item views pass their lock check
                            // again.
                            manger.getCurrentArtBord().unLock();
                            break;


                        case MotionEvent.ACTION_POINTER_DOWN:


                            // Snapshot for ActionRotateAndZoom: only the X scale is kept, and
                            // getRotation is in degrees.
                            oldScale = selectable.getView().getScaleX();
                            oldRadians = selectable.getView().getRotation();
                            oldDist = spacing(event);
                            Log.v(TAG, "old spacing is : " + oldDist);


                            // Fingers 10 px apart or less leave the mode at DRAG, so no newDist /
                            // oldDist ratio is taken from a near-zero spacing.
                            if (oldDist > 10f) {
                                mode = ZOOM;
                            }


                            d = rotation(event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mode == DRAG) {
                                x = event.getRawX();
                                y = event.getRawY();
                                parms.leftMargin = (int) (x - dx);
                                parms.topMargin = (int) (y - dy);
                                // Right and bottom margins are derived from the artboard size so
                                // all four stay consistent; for example artboard width 1000,
                                // leftMargin 250 and width 300 give rightMargin 450.
                                parms.rightMargin = (manger.getCurrentArtBord().mRelativeLayoutArtBord.getWidth() - (parms.leftMargin + parms.width));
                                parms.bottomMargin = (manger.getCurrentArtBord().mRelativeLayoutArtBord.getHeight() - (parms.topMargin + parms.height));
                                selectable.getView().setLayoutParams(parms);
                            } else if (mode == ZOOM) {
                                // Scaling and rotation need exactly two pointers; with three or
                                // more fingers down the move does nothing.
                                if (event.getPointerCount() == 2) {

                                    newRot = rotation(event);
                                    // Angle change since d in degrees; fingers turning from 30 to
                                    // 45 degrees give 15, added with rotationBy below.
                                    float r = newRot - d;

                                    angle = r;

                                    x = event.getRawX();
                                    y = event.getRawY();

                                    float newDist = spacing(event);
                                    Log.v(TAG, "new spacing is " + newDist);
                                    if (newDist > 10f) {
                                        Log.v(TAG, "old Scale is : " + selectable.getView().getScaleX());
                                        // New scale is the spacing ratio times the current scale;
                                        // spacing going from 100 to 120 px at scale 1.5 gives 1.8.
                                        float tempScaleX = newDist / oldDist * selectable.getView().getScaleX();
                                        float tempScaleY = newDist / oldDist * selectable.getView().getScaleY();
                                        scalediffX = Math.abs(tempScaleX);
                                        scalediffY = Math.abs(tempScaleY);
                                        Log.v(TAG, "new Scale is : " + tempScaleX);
                                        // StickerTextView items are never scaled here, though they
                                        // still rotate.
                                        if (!(selectable.getView() instanceof StickerTextView)) {
                                            // Each axis is set only while its new scale exceeds
                                            // 0.3 in magnitude, so pinching in stops shrinking at
                                            // that size.
                                            if (Math.abs(tempScaleX) > .3) {

                                                selectable.getView().setScaleX(tempScaleX);

                                            }
                                            if (Math.abs(tempScaleY) > .3) {

                                                selectable.getView().setScaleY(tempScaleY);

                                            }
                                        }
                                        // Moving the baseline to this step makes the next move
                                        // scale and rotate by the change since now rather than
                                        // since the second finger went down.
                                        oldDist = newDist;
                                        d = newRot;
                                    }
                                    // A zero-duration animation applies the relative rotation at
                                    // once.
                                    selectable.getView().animate().rotationBy(angle).setDuration(0).
                                            setInterpolator(new LinearInterpolator()).start();


                                    x = event.getRawX();
                                    y = event.getRawY();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // Records the rotation and X scale from ACTION_POINTER_DOWN against
                            // their current values, then releases the lock.
                            manger.getCurrentArtBord().getActionMananger().addAction(new ActionRotateAndZoom(context, oldRadians, manger.getCurrentArtBord().getSelectedArtbordItem().getView().getRotation(), oldScale, manger.getCurrentArtBord().getSelectedArtbordItem().getView().getScaleX(), manger.getCurrentArtBord().getSelectedArtbordItem().getView()));
                            manger.getCurrentArtBord().unLock();
                            mode = NONE;
                            break;


                    }

                    return true;
                }
                return false;
            }

            /**
             * Determine the space between the first two fingers
             */
            @SuppressLint("FloatMath")
            private float spacing(MotionEvent event) {

                // Uses pointers 0 and 1 in view coordinates, so two pointers must be down; offsets
                // of 30 and 40 give 50.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            // Angle in degrees of the line from pointer 1 to pointer 0, taken with atan2 so it
            // lies between -180 and 180; offsets of 0 and 10 give 90.
            private float rotation(MotionEvent event) {
                double delta_x = (event.getX(0) - event.getX(1));
                double delta_y = (event.getY(0) - event.getY(1));
                double radians = Math.atan2(delta_y, delta_x);
                return (float) Math.toDegrees(radians);
            }
        });


    }

    /**
     * The click listener only runs when the touch listener returns false, which happens while no
     * item or another item is selected, the canvas is drawing, or another view holds the lock.
     */
    public void setGestureToView(final View v) {


        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PopupDraw.drawingOptions != null && PopupDraw.drawingOptions.eyeDropperActivated) {
                    // clicks are ignored while the eyedropper is active
                } else if (manger.getCurrentArtBord().getSelectedArtbordItem() == null && (!manger.getCurrentArtBord().canvasView.shouldDraw)) {
                    // A held lock only allows selecting the view it was taken for.
                    if (!manger.getCurrentArtBord().isLock()) {
                        manger.getCurrentArtBord().selectView(v);
                    } else if (manger.getCurrentArtBord().isLockedForView(v)) {
                        manger.getCurrentArtBord().selectView(v);
                    }
                }


            }
        });


        v.setOnTouchListener(new View.OnTouchListener() {
            float dx = 0, dy = 0, x = 0, y = 0, angle = 0;
            RelativeLayout.LayoutParams parms;
            int startwidth, startheight;
            float scalediffX, scalediffY;
            float oldScale;
            float oldRadians;
            private static final int NONE = 0;
            private static final int DRAG = 1;
            private static final int ZOOM = 2;
            private int mode = NONE;

            private float oldDist = 1f;
            private float d = 0f;
            private float newRot = 0f;
            RelativeLayout.LayoutParams startParams = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.v("action", "moved");
                // Returning false leaves the event to the view's default handling, so its click
                // listener can select it; only the selected view is moved, and never while the
                // canvas is drawing.
                if (manger.getCurrentArtBord().getSelectedArtbordItem() == null) {
                    Log.v("action", "test1");
                    return false;
                } else if (!manger.getCurrentArtBord().getSelectedArtbordItem().getView().equals(v)) {
                    Log.v("action", "test2");
                    return false;
                } else if (manger.getCurrentArtBord().canvasView.shouldDraw) {
                    return false;
                }

                Log.v("action", "test3");
                // Another view holding the artboard lock blocks this one.
                if (manger.getCurrentArtBord().isLock() && !manger.getCurrentArtBord().isLockedForView(v)) {
                    return false;
                }

                Log.v("action", "test4");
                // Every accepted event re-selects the view and takes the lock for it; ACTION_UP
                // and ACTION_POINTER_UP release it.
                manger.getCurrentArtBord().selectView(v);
                manger.getCurrentArtBord().setLockedForView(v);

                // The cast requires v to be a StickerView; any other view type throws
                // ClassCastException here.
                StickerView view = (StickerView) v;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        parms = (RelativeLayout.LayoutParams) manger.getCurrentArtBord().getSelectedArtbordItem().getView().getLayoutParams();

                        startParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
                        startParams.bottomMargin = parms.bottomMargin;
                        startParams.leftMargin = parms.leftMargin;
                        startParams.rightMargin = parms.rightMargin;
                        startParams.topMargin = parms.topMargin;
                        startwidth = parms.width;
                        startheight = parms.height;

                        dx = event.getRawX() - parms.leftMargin;
                        dy = event.getRawY() - parms.topMargin;
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_UP:

                        parms = (RelativeLayout.LayoutParams) manger.getCurrentArtBord().getSelectedArtbordItem().getView().getLayoutParams();
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
                        layoutParams.leftMargin = parms.leftMargin;
                        layoutParams.rightMargin = parms.rightMargin;
                        layoutParams.bottomMargin = parms.bottomMargin;
                        layoutParams.topMargin = parms.topMargin;

                        if (startParams != null) {

                            manger.getCurrentArtBord().getActionMananger().addAction(new ActionMoveView(context, startParams, layoutParams, v));
                        }
                        manger.getCurrentArtBord().unLock();

                        break;


                    case MotionEvent.ACTION_POINTER_DOWN:


                        // Same snapshot and 10 px ZOOM threshold as the main-view listener.
                        oldScale = v.getScaleX();
                        oldRadians = v.getRotation();
                        oldDist = spacing(event);


                        if (oldDist > 10f) {
                            mode = ZOOM;
                        }


                        d = rotation(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            x = event.getRawX();
                            y = event.getRawY();
                            parms.leftMargin = (int) (x - dx);
                            parms.topMargin = (int) (y - dy);
                            parms.rightMargin = (manger.getCurrentArtBord().mRelativeLayoutArtBord.getWidth() - (parms.leftMargin + parms.width));
                            parms.bottomMargin = (manger.getCurrentArtBord().mRelativeLayoutArtBord.getHeight() - (parms.topMargin + parms.height));
                            view.setLayoutParams(parms);
                        } else if (mode == ZOOM) {
                            if (event.getPointerCount() == 2) {

                                // angle is measured from d, which was recorded at
                                // ACTION_POINTER_DOWN.
                                newRot = rotation(event);
                                float r = newRot - d;

                                angle = r;

                                x = event.getRawX();
                                y = event.getRawY();

                                float newDist = spacing(event);
                                if (newDist > 10f) {
                                    // The ratio uses oldDist from ACTION_POINTER_DOWN, multiplied
                                    // by the view's current scale.
                                    float tempScaleX = newDist / oldDist * view.getScaleX();
                                    float tempScaleY = newDist / oldDist * view.getScaleY();
                                    scalediffX = Math.abs(tempScaleX);
                                    scalediffY = Math.abs(tempScaleY);
                                    if (!(view instanceof StickerTextView)) {
                                        if (Math.abs(tempScaleX) > .3) {
                                            view.setScaleX(tempScaleX);
                                        }
                                        if (Math.abs(tempScaleY) > .3) {
                                            view.setScaleY(tempScaleY);
                                        }
                                    }
                                }
                                view.animate().rotationBy(angle).setDuration(0).
                                        setInterpolator(new LinearInterpolator()).start();


                                x = event.getRawX();
                                y = event.getRawY();
                                // During ZOOM the item is also repositioned under the raw pointer,
                                // offset by the absolute scales; raw x 500, dx 100 and scalediffX
                                // 1.2 give leftMargin 401.
                                parms.leftMargin = (int) (x - dx + scalediffX);
                                parms.topMargin = (int) (y - dy + scalediffY);
                                parms.rightMargin = 0;
                                parms.bottomMargin = 0;
                                // Right and bottom margins are recomputed from the artboard size
                                // as in DRAG.
                                parms.rightMargin = (manger.getCurrentArtBord().mRelativeLayoutArtBord.getWidth() - (parms.leftMargin + parms.width));
                                parms.bottomMargin = (manger.getCurrentArtBord().mRelativeLayoutArtBord.getHeight() - (parms.topMargin + parms.height));
                                view.setLayoutParams(parms);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Records the rotation and X scale change since ACTION_POINTER_DOWN and
                        // releases the lock; mode NONE stops the remaining finger from dragging.
                        manger.getCurrentArtBord().getActionMananger().addAction(new ActionRotateAndZoom(context, oldRadians, v.getRotation(), oldScale, v.getScaleX(), v));

                        manger.getCurrentArtBord().unLock();
                        mode = NONE;
                        break;


                }


                // Every event that passed the checks is consumed, which also keeps the click
                // listener from firing for the selected view.
                return true;
            }

            /**
             * Determine the space between the first two fingers
             */
            @SuppressLint("FloatMath")
            private float spacing(MotionEvent event) {

                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            private float rotation(MotionEvent event) {
                double delta_x = (event.getX(0) - event.getX(1));
                double delta_y = (event.getY(0) - event.getY(1));
                double radians = Math.atan2(delta_y, delta_x);
                return (float) Math.toDegrees(radians);
            }
        });


    }


}
