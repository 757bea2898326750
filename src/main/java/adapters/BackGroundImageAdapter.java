/*
 * Shows background image thumbnails from the app's assets in a RecyclerView, and applies the
 * tapped one to the current art board. Each tap loads the image onto the board, records an
 * undoable action holding the old background, stores the new background name, and closes all
 * popups.
 */
package adapters;

import Action.ActionAddBackground;

import SOLNERIX.GlideApp;
import SOLNERIX.ImageLoader;

import Views.Manger;
import Views.PopupManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.R;

import java.util.ArrayList;

public class BackGroundImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    ArrayList<String> images;
    Context context;
    Manger manger;

    public BackGroundImageAdapter(ArrayList images, Context context) {
        this.images = images;
        this.context = context;
        manger = Manger.getInstance(context);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row, parent, false);
        ImageViewHolder rcv = new ImageViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // Entries in images are file names relative to the assets backgrounds folder, so the asset
        // URL prefix is added here and again on click.
        GlideApp.with(context).load("file:///android_asset/backgrounds/" + images.get(position)).override(600, 200).fitCenter().into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from loading or recording is swallowed, so a failed tap leaves the
                // popups open and gives no feedback.
                try {
                    ImageLoader.loadBackground(context, "file:///android_asset/backgrounds/" + images.get(position), manger.getCurrentArtBord());
                    // The action is built with the board's background link read before it is
                    // replaced on the next line, so it captures the previous background; swapping
                    // these two lines would record the new one instead.
                    manger.getCurrentArtBord().getActionMananger().addAction(new ActionAddBackground(context, images.get(position), manger.getCurrentArtBord().getBackgroundLink()));
                    manger.getCurrentArtBord().setBackgroundLink(images.get(position));

                    PopupManager.getInstance(context).dismissAll();

                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
