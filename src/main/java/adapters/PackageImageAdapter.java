/*
 * Shows each PackageImage of the list as an image_row cell, loading its link with Glide and
 * fitting it into the cell; the list's size is the item count.
 */
package adapters;

import Api.PackageImage;

import SOLNERIX.GlideApp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.R;

import java.util.ArrayList;

/**
 * The preview grid of a store package.
 */
public class PackageImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    ArrayList<PackageImage> images;
    Context context;

    public PackageImageAdapter(ArrayList<PackageImage> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        GlideApp.with(context).load(images.get(position).getLink()).fitCenter().into(holder.image);
        // image_row carries a delete button; it is hidden on every bind, so a recycled row never
        // shows it here.
        holder.delete.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
