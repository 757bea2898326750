/*
 * Lists the downloaded packages, each with its icon read from icon.png in the package's folder
 * under FileManger's package dir. A press on a row's handle asks the OnDragStartListener to start
 * a drag. While the drag lasts, onItemMove swaps rows in the list. On the drop, onDragEnded writes
 * every row's index as its order, both onto the Package and into DownloadedPackageSaver. Deletion
 * asks for confirmation, then removes the folder, the saved record and the row, and broadcasts
 * intent.action.deletepack with the id.
 */
package adapters;

import Api.Package;

import EventListner.ItemMoveListner;

import SOLNERIX.DownloadedPackageSaver;
import SOLNERIX.GlideApp;

import Views.FileManger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.docomics.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The downloaded packages in their saved order. A row is dragged by its handle; the new order is
 * saved when it is dropped. Deleting a package removes its folder and record and tells the editor.
 */
public class PackageReorderAdapter extends RecyclerView.Adapter<PackageReorderAdapter.PackageViewHolder>
        implements ItemMoveListner {

    /**
     * Implemented by the owner of the list, which starts the drag for the holder passed in.
     */
    public interface OnDragStartListener {
        void onDragStarted(RecyclerView.ViewHolder holder);
    }

    ArrayList<Package> packages;
    Context context;
    OnDragStartListener onDragStartListener;
    /**
     * Created from the context in the constructor; holds the saved order and records that
     * onDragEnded and confirmDelete update.
     */
    DownloadedPackageSaver downloadedPackageSaver;

    public PackageReorderAdapter(ArrayList<Package> packages, Context context, OnDragStartListener onDragStartListener) {
        this.packages = packages;
        this.context = context;
        this.onDragStartListener = onDragStartListener;
        downloadedPackageSaver = new DownloadedPackageSaver(context);
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_reorder_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final PackageViewHolder holder, int position) {
        final Package pack = packages.get(position);
        // The folder is named by the package id, and the icon is read from that folder on disk,
        // not from a URL.
        File dir = new File(FileManger.getInstance(context).getPackageDir(), pack.getId());
        GlideApp.with(context).load(new File(dir, "icon.png")).into(holder.icon);
        holder.title.setText(pack.getTitle());
        holder.reorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the press starts the drag; returning false leaves the event to the view's
                // other handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onDragStartListener.onDragStarted(holder);
                }
                return false;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(pack);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Derives a long from the id string's hashCode, so a package keeps the same item id after
        // it moves.
        return packages.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Each call swaps two positions; moves that arrive one step at a time, as 0→1 then 1→2,
        // turn A,B,C into B,A,C and then B,C,A.
        Collections.swap(packages, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onDragEnded(int fromPos, int toPos) {
        // Ignores fromPos and toPos and rewrites every index, so after a drop the stored orders
        // run 0 to n-1; with B,C,A, B gets 0, C gets 1 and A gets 2.
        for (int i = 0; i < packages.size(); i++) {
            packages.get(i).setOrder(i);
            downloadedPackageSaver.setOrderForId(packages.get(i).getId(), i);
        }
    }

    public void confirmDelete(final Package pack) {
        new AlertDialog.Builder(context)
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete " + pack.getTitle() + "?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Folder first, then the saved record, then the row; pack is still held by
                        // the listener, so its id is available for the broadcast after it leaves
                        // the list.
                        deleteRecursive(new File(FileManger.getInstance(context).getPackageDir(), pack.getId()));
                        downloadedPackageSaver.removePack(pack.getId());
                        // Removes by the bound Package object, not by position, and then redraws
                        // the whole list because the row's position is not kept here.
                        packages.remove(pack);
                        notifyDataSetChanged();
                        Intent intent = new Intent("intent.action.deletepack");
                        intent.putExtra("pack_id", pack.getId());
                        context.sendBroadcast(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void deleteRecursive(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children go first because File.delete only removes an empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Holds a row's views; onItemSelected dims the row to 0.7 alpha and onItemClear restores full
     * opacity.
     */
    public static class PackageViewHolder extends DragableViewHolder {
        ImageView icon;
        TextView title;
        View reorder;
        View delete;

        public PackageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            reorder = itemView.findViewById(R.id.reorder_view);
            delete = itemView.findViewById(R.id.delete);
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
