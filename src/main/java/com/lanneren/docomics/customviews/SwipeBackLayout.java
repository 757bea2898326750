/*
 * Lets the user drag the wrapped child straight down, then either finishes the host activity or
 * animates the child back. ViewDragHelper receives touches through onInterceptTouchEvent and
 * onTouchEvent. Its callback clamps the child's top and decides what happens on release, and
 * computeScroll keeps stepping the return animation until it settles.
 */
package com.lanneren.docomics.customviews;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds an activity's content so that dragging it away from the drag edge, past a third of the
 * screen, finishes the activity; a shorter drag springs back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragDirectMode { VERTICAL }

    public enum DragEdge { TOP }

    private DragDirectMode dragDirectMode = DragDirectMode.VERTICAL;
    private DragEdge dragEdge = DragEdge.TOP;
    private final ViewDragHelper dragHelper;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return dragDirectMode == DragDirectMode.VERTICAL;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A non-zero range, here the layout's full height, lets the helper treat vertical
                // movement as a drag.
                return getHeight();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Dragging from the top edge moves the content down only.
                return dragEdge == DragEdge.TOP ? Math.max(0, Math.min(top, getHeight())) : top;
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Integer division: with a height of 1200 the limit is 400, so releasing at 450
                // finishes and releasing at 300 springs back. The context must be an Activity or
                // the cast throws.
                if (child.getTop() > getHeight() / 3) {
                    ((Activity) getContext()).finish();
                } else {
                    // Settling only starts the animation; the invalidate makes computeScroll run
                    // and keep it going.
                    dragHelper.settleCapturedViewAt(0, 0);
                    invalidate();
                }
            }
        });
    }

    public void setDragDirectMode(DragDirectMode dragDirectMode) {
        this.dragDirectMode = dragDirectMode;
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout after its first
        // event.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
