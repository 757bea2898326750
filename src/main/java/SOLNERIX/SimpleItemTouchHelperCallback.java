/*
 * Keeps dragFrom and dragTo across the onMove calls of one drag and resets them in clearView,
 * which ItemTouchHelper calls when the row is released, so each drag reports its own start and
 * end.
 */
package SOLNERIX;

import EventListner.ItemMoveListner;

import adapters.DragableViewHolder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Vertical drag and drop for a list whose adapter is an ItemMoveListner; rows are not swiped. The
 * adapter hears each step and, when the row is dropped, where the drag began and ended. Drags are
 * started by the adapter's own handles.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListner listner;
    /**
     * -1 means the current drag has not moved yet. It is set on the first onMove only, so it keeps
     * the original position while the row passes over others.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public SimpleItemTouchHelperCallback(ItemMoveListner listner) {
        this.listner = listner;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only up and down are allowed, with no swipe directions, which together with
        // isItemViewSwipeEnabled keeps onSwiped from being reached.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (dragFrom == -1) {
            dragFrom = source.getAdapterPosition();
        }
        dragTo = target.getAdapterPosition();
        // Returning true tells ItemTouchHelper that the move happened. The listener has to have
        // moved the item for the list to stay consistent with what is shown.
        listner.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragableViewHolder) {
            ((DragableViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragableViewHolder) {
            ((DragableViewHolder) viewHolder).onItemClear();
        }
        // A row picked up and dropped without moving leaves dragFrom at -1, so no drag end is
        // reported for it.
        if (dragFrom != -1) {
            listner.onDragEnded(dragFrom, dragTo);
        }
        dragFrom = -1;
        dragTo = -1;
    }
}
