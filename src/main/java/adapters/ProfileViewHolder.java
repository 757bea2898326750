/*
 * Caches the views of a profile row, found once by id in the constructor: the picture, the name,
 * the follower, following and post counts, an arrow, a follow button, a loading view and three
 * frames. The fields are public so an adapter can fill them without a search on every bind.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.docomics.R;

public class ProfileViewHolder extends RecyclerView.ViewHolder{

    public ImageView profile_image;
    public TextView name, followers, following, posts;
    public ImageView arrow;
    public Button follow;
    /**
     * Typed as plain View, so only View operations such as visibility and click listeners work on
     * them without a cast.
     */
    public View loading, posts_frame, followers_frame, following_frame;

    public ProfileViewHolder(View itemView) {
        super(itemView);
        profile_image = itemView.findViewById(R.id.profile_image);
        name = itemView.findViewById(R.id.name);
        followers = itemView.findViewById(R.id.number_followers);
        following = itemView.findViewById(R.id.number_following);
        posts = itemView.findViewById(R.id.number_posts);
        follow = itemView.findViewById(R.id.follow);
        arrow = itemView.findViewById(R.id.arrow);
        loading = itemView.findViewById(R.id.loading);
        posts_frame = itemView.findViewById(R.id.posts_frame);
        followers_frame = itemView.findViewById(R.id.followers_frame);
        following_frame = itemView.findViewById(R.id.following_frame);
    }
}
