/*
 * Shows the user's favourite images and adds a tapped one to the current art board. Each tap first
 * records a hit for that entry in FavouritePrefrences. It then builds an ArtBordDrawable from a
 * path trimmed to start at a known folder name, adds it to the board, and records an undoable add
 * action. The action uses the index of the newly added view.
 */
package adapters;

import Action.ActionAddDrawable;

import SOLNERIX.FavouritePrefrences;
import SOLNERIX.GlideApp;

import Views.ArtBordDrawable;
import Views.Manger;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.R;

import java.util.ArrayList;

public class FavouriteAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    public static final String TAG = FavouriteAdapter.class.getSimpleName();

    ArrayList<String> images;
    Context context;
    Manger manger;
    FavouritePrefrences prefrences;

    public FavouriteAdapter(ArrayList images, Context context) {
        this.images = images;
        this.context = context;
        this.manger = Manger.getInstance(context);
        prefrences = new FavouritePrefrences(context);

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row, parent, false);
        ImageViewHolder rcv = new ImageViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {

        // Entries are loaded as given, so each must already be a full path or URL that Glide can
        // load.
        GlideApp.with(context).load(images.get(position)).override(600, 200).fitCenter().into(holder.image);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG,"clicked");
                String string = images.get(position);
                prefrences.saveImageHit(images.get(position));
                Log.v(TAG, string);
                if (string.contains("images/")) {
                    ArtBordDrawable artBordDrawable = new ArtBordDrawable(context, string.substring(string.indexOf("images/")));

                    manger.getCurrentArtBord().addView(artBordDrawable);
                    // The view count is read after addView, so count minus one is the index of the
                    // view just added; the undo action depends on that index.
                    manger.getCurrentArtBord().getActionMananger().addAction(new ActionAddDrawable(context, artBordDrawable, manger.getCurrentArtBord().getViewsCount() - 1));
                } else if (string.contains("bubbles/")) {
                    ArtBordDrawable artBordDrawable = new ArtBordDrawable(context, string.substring(string.indexOf("bubbles/")));

                    manger.getCurrentArtBord().addView(artBordDrawable);
                    manger.getCurrentArtBord().getActionMananger().addAction(new ActionAddDrawable(context, artBordDrawable, manger.getCurrentArtBord().getViewsCount() - 1));
                } else if (string.contains("objects/")) {
                    ArtBordDrawable artBordDrawable = new ArtBordDrawable(context, string.substring(string.indexOf("objects/")));

                    manger.getCurrentArtBord().addView(artBordDrawable);
                    manger.getCurrentArtBord().getActionMananger().addAction(new ActionAddDrawable(context, artBordDrawable, manger.getCurrentArtBord().getViewsCount() - 1));
                } else {
                    ArtBordDrawable artBordDrawable = new ArtBordDrawable(context, string);

                    manger.getCurrentArtBord().addView(artBordDrawable);

                    manger.getCurrentArtBord().getActionMananger().addAction(new ActionAddDrawable(context, artBordDrawable, manger.getCurrentArtBord().getViewsCount() - 1));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
