/*
 * Lists comments in a RecyclerView with an optional loading row at the end. While done is false,
 * one extra item is reported, and its position equal to the list size is given the loading view
 * type. Comment rows open the author's profile from the name or picture. The menu button or a long
 * press opens a dialog to copy, share, open the profile or, for the logged-in author, delete the
 * comment. A successful delete removes the comment from the shared list and refreshes the whole
 * adapter.
 */
package adapters;

import Api.AsyncTaskListener;
import Api.Comment;
import Api.Connection;
import Api.User;

import SOLNERIX.GlideApp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanneren.docomics.R;
import com.lanneren.docomics.UsersProfile;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = CommentsAdapter.class.getSimpleName();

    ArrayList<Comment> comments;
    Context context;
    /**
     * When false, the list ends in a loading row; setDone only changes this flag and does not
     * notify the RecyclerView.
     */
    boolean done;

    public void setDone(boolean done) {
        this.done = done;
    }

    public CommentsAdapter(ArrayList comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 comments with done false give 4 items; position 3 equals the size, so it gets
        // type 1 (loading) and positions 0 to 2 get type 2.
        if (position == comments.size() && !done)
            return 1;
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View layoutView;
        if (viewType == 1) {

            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
            holder = new LoadingViewHolder(layoutView);
        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_row, parent, false);
            holder = new CommentViewHolder(layoutView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The loading row at position comments.size() needs no binding; every other position is
        // cast to CommentViewHolder, which matches the type chosen in getItemViewType.
        if (position != comments.size()) {
            final CommentViewHolder holder = (CommentViewHolder) viewHolder;
            // Reset on each bind so a recycled holder never shows an overlay left over from
            // another comment.
            holder.overlay.setVisibility(View.GONE);
            final Comment comment = comments.get(position);
            holder.commentText.setText(comment.getComment());
            GlideApp.with(context).asBitmap().load(comment.getUser().getProfile_picture_thumb_50_url()).override(700, 300).fitCenter().into(holder.profile);
            holder.name.setText(comment.getUser().getUsername());
            holder.date.setText(comment.getCreated_at());
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserProfile(comment);
                }
            });
            holder.profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openUserProfile(comment);
                }
            });
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showPopupOptionComment(comment, position, holder);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public void onClick(View view) {

                }

                @Override
                public boolean onLongClick(View view) {
                    // Returning false means the long press is not marked as consumed.
                    showPopupOptionComment(comment, position, holder);

                    return false;
                }
            });
        }
    }

    public void showPopupOptionComment(final Comment comment, final int position, final CommentViewHolder holder) {
        // The dialog passes the index of the chosen entry to its click listener, so the order of
        // these labels must match the switch cases below.
        CharSequence[] charSequence = new CharSequence[]{"Copy Comment", "Share Comment", "Go to " + comment.getUser().getUsername()};
        if (User.getInstance(context).isLoggedIn(context)) {
            // The Delete entry (index 3) is added only when a user is logged in and their id
            // equals the comment author's id, so case 3 can only be reached by the author.
            if (User.getInstance(context).getId().equals(comment.getUser().getId())) {
                charSequence = new CharSequence[]{"Copy Comment", "Share Comment", "Go to " + comment.getUser().getUsername(), "Delete Comment"};
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(charSequence, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", comment.getComment());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "Text copied to  clipboard  ", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, comment.getComment());
                        context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                        break;
                    case 2:
                        openUserProfile(comment);
                        break;
                    case 3:
                        // The comment is removed locally only after the server call succeeds; on
                        // error or lost connection, the overlay is hidden and the list is left
                        // unchanged.
                        Connection.deleteComment(context, comment.getId(), User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object result) {
                                // Removes by the position captured when the row was bound, then
                                // refreshes every row.
                                comments.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Object result) {
                                holder.overlay.setVisibility(View.GONE);
                            }

                            @Override
                            public void onInternetConnectionFailed() {
                                holder.overlay.setVisibility(View.GONE);
                            }
                        });
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Passes the author as JSON in the user extra; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
     * profile activity in the back stack and closes those above it.
     */
    public void openUserProfile(Comment comment) {
        Intent intent = new Intent(context, UsersProfile.class);
        intent.putExtra("user", comment.getUser().userToJSON());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Places a 1x1 transparent view at (x, y) in the activity's content root to anchor a PopupMenu
     * there; the dismiss listener removes that anchor so repeated calls do not pile up views. The
     * menu is shown with no items added.
     */
    public void show(Activity activity, float x, float y) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        final View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        view.setBackgroundColor(Color.TRANSPARENT);
        root.addView(view);
        view.setX(x);
        view.setY(y);
        PopupMenu popupMenu = new PopupMenu(context, view, Gravity.CENTER);
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                root.removeView(view);
            }
        });
        popupMenu.show();
    }

    public ArrayList<Comment> getImages() {
        return comments;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the loading row while more comments may come; see getItemViewType.
        if (done)
            return comments.size();
        else
            return comments.size() + 1;
    }
}
