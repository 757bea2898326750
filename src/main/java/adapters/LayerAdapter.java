/*
 * Mirrors the board's layers in bitmaps, one entry per board index, and lists them in reverse;
 * indexAt converts a row position to a board index. During a drag, onItemMove reorders the board
 * with changeIndexTemp and the local list together, and onDragEnded commits the net move with
 * changeIndex. generateBitmaps refreshes the rows after the board changes.
 */
package adapters;

import EventListner.ItemMoveListner;

import Views.ArtBord;
import Views.Manger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanneren.docomics.R;

import java.util.ArrayList;

/**
 * The layers of the current art board, top layer first; a row shows the layer's picture. Tapping selects a
 * layer (selectedIndex is its index on the board), and dragging a row's handle restacks it; the
 * move is recorded for undo when the row is dropped. The bottom layer, index 0, is the drawing
 * canvas and stays in place. The tutorial adds a sample row on top.
 */
public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerViewHolder> implements ItemMoveListner {

    public interface OnDragStartListener {
        void onDragStarted(RecyclerView.ViewHolder holder);
    }

    Context context;
    ArtBord artBord;
    OnDragStartListener onDragStartListener;
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Holds the board index of the selected layer, or -1 for none. Each row compares its own board
     * index against it.
     */
    int selectedIndex = -1;
    boolean testItem;

    public LayerAdapter(Context context, ArtBord artBord, OnDragStartListener onDragStartListener) {
        this.context = context;
        this.artBord = artBord;
        this.onDragStartListener = onDragStartListener;
    }

    /** Rows for the current slide's layers; one whose picture is still loading (a merge) has none yet. */
    public void generateBitmaps() {
        // The board is re-read from Manger on each call, so the adapter follows a slide switch
        // instead of keeping the board it was constructed with.
        artBord = Manger.getInstance(context).getCurrentArtBord();
        bitmaps.clear();
        for (int i = 0; i < artBord.getViewCount(); i++) {
            Bitmap bitmap = null;
            try {
                bitmap = artBord.getArtbordItemAtIndex(i).getBitmapFromView();
            } catch (RuntimeException loading) {
                Log.i("LayerAdapter", "layer " + i + " not drawn yet");
            }
            bitmaps.add(bitmap);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void addTestItem() {
        testItem = true;
        notifyDataSetChanged();
    }

    public void deleteTestItem() {
        testItem = false;
        notifyDataSetChanged();
    }

    /** Board index of a row; the sample row of the tutorial has none (-1). */
    private int indexAt(int position) {
        // This reverses the order. With 3 layers and no sample row, positions 0, 1 and 2 map to
        // indexes 2, 1 and 0. With the sample row, position 0 maps to 3, which equals
        // bitmaps.size().
        return testItem ? bitmaps.size() - position : bitmaps.size() - 1 - position;
    }

    @Override
    public LayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final LayerViewHolder holder, int position) {
        final int index = indexAt(position);
        // The sample row shows the launcher icon because it has no layer.
        if (index == bitmaps.size()) {
            holder.image.setImageResource(R.mipmap.ic_launcher);
        } else {
            holder.image.setImageBitmap(bitmaps.get(index));
        }
        holder.itemView.setBackgroundColor(index == selectedIndex
                ? context.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(index);
            }
        });
        holder.reorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 0, the bottom layer, never starts a drag. Returning false leaves the touch
                // to the handle's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN && index > 0) {
                    onDragStartListener.onDragStarted(holder);
                }
                return false;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        int index = indexAt(position);
        // The id comes from the identity of the layer object, and the sample row gets -1.
        return index < bitmaps.size() ? System.identityHashCode(artBord.getArtbordItemAtIndex(index)) : -1;
    }

    @Override
    public int getItemCount() {
        return testItem ? bitmaps.size() + 1 : bitmaps.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        int from = indexAt(fromPosition), to = indexAt(toPosition);
        // Moves that touch index 0, or the sample row whose index equals bitmaps.size(), are
        // ignored.
        if (from <= 0 || to <= 0 || from >= bitmaps.size() || to >= bitmaps.size()) {
            return;
        }
        // The board and the local list are reordered together so that indexAt stays valid for the
        // next step. The selection follows the moved layer.
        artBord.changeIndexTemp(from, to);
        bitmaps.add(to, bitmaps.remove(from));
        selectedIndex = to;
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onDragEnded(int fromPos, int toPos) {
        int from = indexAt(fromPos), to = indexAt(toPos);
        // Only the net move is committed. For example, dragging board index 3 down through 2 to 1
        // calls changeIndex(3, 1) once.
        if (from != to && from > 0 && to > 0) {
            artBord.changeIndex(from, to);
        }
        // A full refresh rebinds every row, so the index each click listener captured matches the
        // new order.
        notifyDataSetChanged();
    }

    public static class LayerViewHolder extends DragableViewHolder {
        ImageView image;
        View reorder;

        public LayerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            reorder = itemView.findViewById(R.id.reorder_view);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.7f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }
    }
}
