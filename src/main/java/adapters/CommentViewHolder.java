/*
 * Finds the views of a comment row once at creation and keeps them in package-private fields for
 * the adapter that binds comments.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.docomics.R;

/**
 * Row views for comment_row.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {
    ImageView profile;
    TextView name;
    TextView date;
    TextView commentText;
    View menu;
    /**
     * Covers the row while its deletion is pending.
     */
    View overlay;

    public CommentViewHolder(View itemView) {
        super(itemView);
        profile = itemView.findViewById(R.id.profile_image);
        name = itemView.findViewById(R.id.name);
        date = itemView.findViewById(R.id.date);
        commentText = itemView.findViewById(R.id.comment);
        // menu is typed as a plain View, so any view type may carry that id in the layout.
        menu = itemView.findViewById(R.id.menu);
        overlay = itemView.findViewById(R.id.overlay);
    }
}
