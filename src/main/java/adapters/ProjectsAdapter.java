/*
 * Shows saved projects as cards, each with a screenshot loaded from disk and the project name.
 * Card images get their height from the screen width when a holder is created. Tapping a card
 * opens MainActivity with the project name and screenshot path, using a shared-element transition
 * where the platform supports it. The delete button asks for confirmation, then deletes the
 * project through FileManger, removes the row and rebinds the list. The context must be an
 * Activity, because holder creation and the transition both cast it.
 */
package adapters;

import Api.Project;

import SOLNERIX.FirebaseLogger;
import SOLNERIX.GlideApp;

import Views.FileManger;
import Views.Manger;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanneren.docomics.MainActivity;
import com.lanneren.docomics.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProjectsAdapter extends RecyclerView.Adapter<ProjectCardViewHolder> {
    public static final int TYPE_DATE = 1;
    public static final int TYPE_PROJECT = 2;
    ArrayList<Project> list;
    Context context;
    Manger manger;

    public ProjectsAdapter(Context context, ArrayList<Project> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ProjectCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_card_row, parent, false);
        ProjectCardViewHolder rcv = new ProjectCardViewHolder(layoutView);
        // If the context is not an Activity, this cast throws a ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_8dp);
        width = width - margin;
        // Image height is a third of the screen width less one margin: a 1080-pixel-wide screen
        // with a 24-pixel margin gives 1056 / 3 = 352 pixels.
        rcv.image.getLayoutParams().height = width / 3;
        Log.v("Margin", "" + margin);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final ProjectCardViewHolder holder, final int position) {
        final Project object = list.get(position);
        Log.v("ProjectAdapter", "file://" + object.getAddress() + "/screenshot/" + object.getName() + ".jpg");
        if (object.getName().contains("android_asset/templates")) {
            // With disk and memory caching both off, each bind reads the screenshot file again, so
            // a screenshot saved again under the same path shows its latest content.
            GlideApp.with(context)
                    .load("file://" + object.getName().replace(".txt", "") + ".jpg")
                    .override(600, 600)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(holder.image);
        } else {
            GlideApp.with(context)
                    .load("file://" + object.getAddress() + "/screenshot/" + object.getName() + ".jpg")
                    .override(600, 600)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(holder.image);
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // The position and name are the ones captured when this row was bound.
                confirmDelete(position, object.getName());
            }
        });
        holder.title.setText(object.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                FirebaseLogger.logEvent(context, "saved_project_opened");
                Intent intent = new Intent(context, MainActivity.class);
                View sharedView = holder.image;
                String transitionName = "canvas";
                // MainActivity receives the project name under "project" and the screenshot URI
                // under "image".
                intent.putExtra("project", object.getName());
                intent.putExtra("image", "file://" + object.getAddress() + "/screenshot/" + object.getName() + ".jpg");
                // Scene transitions need API 21, so older devices start the activity without one.
                // The card image is paired with the transition name "canvas".
                if (Build.VERSION.SDK_INT >= 21) {
                    ActivityOptions transitionActivityOptions = ActivityOptions
                            .makeSceneTransitionAnimation((Activity) context, sharedView, transitionName);
                    context.startActivity(intent, transitionActivityOptions.toBundle());
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * The object is the project name; its toString() is the key used to find the project's files.
     */
    public void confirmDelete(final int position, final Object object) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("Delete");
        builder1.setMessage("Are you sure you want delete this project?");
        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseLogger.logEvent(context, "saved_project_deleted");
                // The project's files are deleted first, then the row is removed from the list.
                FileManger.getInstance(context).getProject(object.toString()).delete();
                list.remove(position);
                // A full rebind refreshes the positions that every row's listeners captured, since
                // removing an item shifts all the rows after it.
                notifyDataSetChanged();
            }
        });
        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder1.show();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public String formatDate(Date d) {
        // The formatted date, pattern yyyy-MM-dd, sits between two runs of ten dashes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("----------yyyy-MM-dd----------");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return simpleDateFormat.format(calendar.getTime());
    }
}
