/*
 * Binds each pack's icon into an image_row with its delete mark hidden, and highlights the row at
 * selectedPosition. A tap stores the new position, hands the pack to the popup, and refreshes
 * every row so the highlight moves.
 */
package adapters;

import Api.Package;

import Popups.Popup;

import SOLNERIX.GlideApp;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.R;

import java.util.ArrayList;

/**
 * The row of sticker packs above the sticker grid; tapping a pack's icon shows its stickers.
 */
public class PackageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    ArrayList<Package> packages;
    Context context;
    Popup popup;
    int selectedPosition = 0;

    public PackageAdapter(ArrayList<Package> packages, Context context, Popup popup) {
        this.packages = packages;
        this.context = context;
        this.popup = popup;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // This does not refresh any rows, so the highlight changes only on the next bind.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        GlideApp.with(context).load(packages.get(position).getIcon()).into(holder.image);
        holder.delete.setVisibility(View.GONE);
        // Row 0 starts highlighted because selectedPosition starts at 0.
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.icon_back) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured at bind time, so it matches the list only while the
                // list has not changed without a rebind.
                selectedPosition = position;
                popup.setPackage(packages.get(position));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }
}
