/*
 * Builds each page as a fresh view in instantiateItem and removes it in destroyItem, with the view
 * itself serving as the page key. While done is false, getCount adds one page past the posts.
 */
package adapters;

import Api.Post;

import SOLNERIX.GlideApp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * One full-screen page per post, GIFs playing. Until done is set, a last page shows a spinner
 * while older posts load.
 */
public class FeedsPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<Post> posts;
    boolean done;

    public FeedsPagerAdapter(Context context, ArrayList<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void notifyDataSetChanged1() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return done ? posts.size() : posts.size() + 1;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all live pages, so newly loaded
        // posts and the removal of the spinner page take effect.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page;
        // The position equals posts.size() only for the extra page. For example, with 5 posts and
        // done false, positions 0–4 are images and position 5 is the spinner.
        if (position == posts.size()) {
            page = new ProgressBar(context);
        } else {
            ImageView image = new ImageView(context);
            Post post = posts.get(position);
            // GIF posts load as animated GIFs and any other type loads as a still image. getType
            // must not return null here.
            if (post.getType().equalsIgnoreCase("gif")) {
                GlideApp.with(context).asGif().load(post.getImage_url()).fitCenter().into(image);
            } else {
                GlideApp.with(context).load(post.getImage_url()).fitCenter().into(image);
            }
            page = image;
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
