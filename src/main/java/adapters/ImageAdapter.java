/*
 * Shows PackageImage thumbnails, loaded by link through Glide, and switches between placing images
 * on the current art board and deleting them. In add mode a tap adds an ArtBordDrawable to the
 * current art board, records an undoable add action and a favourites hit, then closes the popups.
 * When type is 4, a long press toggles the mode field, which all rows share, and rebinds every row
 * so each delete marker follows it. In delete mode a tap asks for confirmation, deletes the hand
 * drawing by link and asks PopupManager to reload the drawings.
 */
package adapters;

import Action.ActionAddDrawable;

import Api.PackageImage;

import SOLNERIX.FavouritePrefrences;
import SOLNERIX.GlideApp;

import Views.ArtBordDrawable;
import Views.FileManger;
import Views.Manger;
import Views.PopupManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    public static final String TAG = ImageAdapter.class.getSimpleName();
    /**
     * The list passed to the constructor is kept by reference, and setImages refills that same
     * object rather than swapping in a new one.
     */
    ArrayList<PackageImage> images;
    Context context;
    Manger manger;
    /**
     * Only the value 4 enables the long-press mode toggle; any other value, including the default
     * 0, leaves the adapter in add mode.
     */
    int type;
    PopupManager popupManager;
    public static final int MODE_ADD = 1;
    public static final int MODE_DELETE = 2;
    /**
     * One mode governs every row at once, so a toggle on any row affects all of them.
     */
    int mode = MODE_ADD;

    FileManger fileManger;

    FavouritePrefrences prefrences;

    public ImageAdapter(ArrayList images, Context context) {
        this.images = images;
        this.context = context;
        manger = Manger.getInstance(context);
        fileManger = FileManger.getInstance(context);
        prefrences = new FavouritePrefrences(context);
    }

    /**
     * Clears and refills the held list, then rebinds every row, so anyone holding the
     * constructor's list sees the new contents.
     */
    public void setImages(ArrayList<PackageImage> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row, parent, false);
        ImageViewHolder rcv = new ImageViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        GlideApp.with(context)
                .asBitmap()
                .load(images.get(position).getLink())
                .into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_ADD) {
                    // The same link serves as the drawable's image source and as the favourites
                    // key.
                    ArtBordDrawable artBordDrawable = new ArtBordDrawable(context, images.get(position).getLink());
                    prefrences.saveImageHit(images.get(position).getLink());
                    manger.getCurrentArtBord().addView(artBordDrawable);
                    // The index given to the action is the slot of the view just added, so addView
                    // must run first: with 3 views before, the count becomes 4 and the index is 3.
                    manger.getCurrentArtBord().getActionMananger()
                            .addAction(new ActionAddDrawable(context, artBordDrawable,
                                    manger.getCurrentArtBord().getViewsCount() - 1));
                    PopupManager.getInstance(context).dismissAll();
                } else {
                    deleteConfirmation(images.get(position).getLink());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For any other type a long press does nothing but still returns false.
                if (type == 4) {
                    if (mode == MODE_ADD) {
                        mode = MODE_DELETE;
                        // A full rebind is needed because the delete marker of every visible row
                        // depends on the shared mode.
                        notifyDataSetChanged();
                        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vib.vibrate(200);
                    } else {
                        mode = MODE_ADD;
                        notifyDataSetChanged();
                        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vib.vibrate(200);
                    }
                }
                return false;
            }
        });
        // Visibility is set on every bind, in both branches, because recycled rows may carry the
        // state of an earlier mode.
        if (mode == MODE_ADD) {
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<PackageImage> getImages() {
        return images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void deleteConfirmation(final String link) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("Delete");
        builder1.setMessage("Are you sure you want to delete?");
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fileManger.deleteHandDrawing(link);
                // After a confirmed delete the adapter goes back to add mode before the drawings
                // are reloaded.
                mode = MODE_ADD;
                PopupManager.getInstance(context).reloadMyDrawings();
            }
        });
        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog: nothing is deleted and the mode stays as it
                // was.
                dialog.cancel();
            }
        });
        builder1.show();
    }
}
