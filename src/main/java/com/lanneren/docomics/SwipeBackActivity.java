/*
 * Wraps an activity's layout in a SwipeBackLayout so a drag can close it, and forwards the drag
 * mode and edge settings to that layout.
 */
package com.lanneren.docomics;

import android.support.v7.app.AppCompatActivity;

import com.lanneren.docomics.customviews.SwipeBackLayout;

/**
 * An activity whose content sits in a SwipeBackLayout, so a drag can close it.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;

    /**
     * Only this int overload wraps the layout; the drag setters need it called first, since
     * swipeBackLayout is null until then.
     */
    @Override
    public void setContentView(int layoutResID) {
        swipeBackLayout = new SwipeBackLayout(this);
        getLayoutInflater().inflate(layoutResID, swipeBackLayout, true);
        super.setContentView(swipeBackLayout);
    }

    public void setDragDirectMode(SwipeBackLayout.DragDirectMode dragDirectMode) {
        swipeBackLayout.setDragDirectMode(dragDirectMode);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }
}
