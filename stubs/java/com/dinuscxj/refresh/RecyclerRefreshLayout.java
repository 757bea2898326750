/*
 * Stand-in for com.dinuscxj:recyclerrefreshlayout (no registry serves it). The support library's
 * SwipeRefreshLayout does the pulling and shows its spinner; the refresh view handed to
 * setRefreshView is told when refreshing starts and stops.
 */
package com.dinuscxj.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerRefreshLayout extends SwipeRefreshLayout {

    public enum RefreshStyle { NORMAL, PINNED, FLOAT }

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    private IRefreshStatus refreshStatus;
    private int initialOffset;
    private int targetOffset = -1;

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** SwipeRefreshLayout's spinner always floats over the list, which is the style the app asks. */
    public void setRefreshStyle(RefreshStyle refreshStyle) {
    }

    public void setRefreshInitialOffset(float offset) {
        initialOffset = (int) offset;
        applyOffsets();
    }

    public void setRefreshTargetOffset(float offset) {
        targetOffset = (int) offset;
        applyOffsets();
    }

    private void applyOffsets() {
        if (targetOffset >= 0) {
            setProgressViewOffset(false, initialOffset, targetOffset);
        }
    }

    public void setRefreshView(View refreshView, ViewGroup.LayoutParams layoutParams) {
        refreshStatus = refreshView instanceof IRefreshStatus ? (IRefreshStatus) refreshView : null;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (refreshStatus != null) {
            if (refreshing) {
                refreshStatus.refreshing();
            } else {
                refreshStatus.reset();
            }
        }
    }
}
