/*
 * Shows a material circular spinner sized to the whole view. The refresh library's reset and
 * refreshing calls stop and start its animation, and each animation frame redraws the view through
 * the drawable callback.
 */
package com.lanneren.docomics.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

import com.dinuscxj.refresh.IRefreshStatus;
import com.lanneren.docomics.R;

/**
 * The pull-to-refresh indicator: a material spinner that turns while the list refreshes.
 */
public class MaterialRefreshView extends View implements IRefreshStatus {
    private final CircularProgressDrawable progress;

    public MaterialRefreshView(Context context) {
        super(context);
        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        progress.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // With the view as callback, each frame's invalidateSelf reaches this view, which accepts
        // it because verifyDrawable recognises the drawable.
        progress.setCallback(this);
    }

    @Override
    public void reset() {
        progress.stop();
    }

    @Override
    public void refreshing() {
        progress.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds stay empty until the first size change, so nothing is drawn before layout.
        progress.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        progress.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == progress || super.verifyDrawable(who);
    }
}
