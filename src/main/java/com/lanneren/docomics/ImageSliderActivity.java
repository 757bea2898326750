/*
 * Shows a swipeable pager of posts taken from PostSaver under the key passed as the "id" extra,
 * starting at the page given by the "index" extra. Each page selection is broadcast on
 * "intent.action." plus id. Reaching the last page starts a fetch of posts older than the last
 * one's created_at, unless an earlier fetch came back empty. Results from the listener built in
 * prepareRespose are appended to the list, saved under the same key and broadcast, and the adapter
 * is then refreshed.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.ComicsWall;
import Api.Connection;
import Api.Post;

import SOLNERIX.PostSaver;

import adapters.FeedsPagerAdapter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.transition.Fade;
import android.transition.TransitionInflater;

import com.lanneren.docomics.customviews.SwipeBackLayout;

import java.util.ArrayList;

public class ImageSliderActivity extends SwipeBackActivity {

    FeedsPagerAdapter adapter;
    ViewPager viewPager;
    ArrayList<Post> posts;
    int currentIndex;
    /**
     * Set when a fetch returns zero posts; while true, reaching the last page starts no further
     * fetch.
     */
    boolean done = false;
    boolean loading = false;
    /**
     * Serves as the PostSaver key, picks which Connection call loads more, and forms the suffix of
     * every broadcast action.
     */
    String id;
    PostSaver postSaver;
    /**
     * Last selected page, reported in the broadcast sent after a fetch completes.
     */
    int currentPos = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupWindowAnimations();
        }

        // Sets the swipe-back gesture to vertical drags starting from the top edge.
        setDragDirectMode(SwipeBackLayout.DragDirectMode.VERTICAL);
        setDragEdge(SwipeBackLayout.DragEdge.TOP);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        postSaver = new PostSaver(this);

        // id must be read before getDataFromIntent, which uses it as the PostSaver key.
        id = getIntent().getExtras().getString("id");
        getDataFromIntent();
        setupPagerAdapter();
    }


    private void getDataFromIntent() {
        posts = new ArrayList<>();
        currentIndex = getIntent().getExtras().getInt("index");

        // The saved posts are copied into a fresh list, so later appends change posts and not the
        // list returned here.
        ArrayList<Post> old = postSaver.getPostForKey(id);
        posts.addAll(old);
    }

    public void setupPagerAdapter() {

        adapter = new FeedsPagerAdapter(this, posts);
        viewPager.setAdapter(adapter);
        // Positioning happens before the listener is attached, so the initial page neither
        // triggers a fetch nor a broadcast.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPos = position;
                // With 10 posts, selecting page 9 fetches more, using posts[9].getCreated_at() as
                // the cursor for older items.
                if (position == posts.size() - 1 && !done && !loading) {
                    loading = true;
                    String to = posts.get(posts.size() - 1).getCreated_at();
                    // "Featured", "New" and "Feeds" select shared lists; any other id is passed on
                    // as the user whose posts are loaded.
                    if (id.equals("Featured"))
                        Connection.getFeatured(ImageSliderActivity.this, to, prepareRespose());
                    else if (id.equals("New"))
                        Connection.getPosts(ImageSliderActivity.this, to, prepareRespose());
                    else if (id.equals("Feeds"))
                        Connection.getFeeds(ImageSliderActivity.this, to, prepareRespose());
                    else
                        Connection.getUserPosts(ImageSliderActivity.this, to, id, prepareRespose());
                }
                Intent intent = new Intent("intent.action." + id);
                intent.putExtra("position", position);
                sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter.notifyDataSetChanged1();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = (Fade) TransitionInflater.from(this).inflateTransition(R.transition.fade_in);
        getWindow().setEnterTransition(fade);
    }


    public AsyncTaskListener prepareRespose() {
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void onInternetConnectionFailed() {
                loading = false;
            }

            @Override
            public void onError(Object results) {
                loading = false;
            }

            @Override
            public void onTaskComplete(Object results) {
                loading = false;
                ComicsWall comicsWall = ComicsWall.getComicsWallFromJSON(results);
                // New posts go to the end, so existing page positions stay valid.
                posts.addAll(comicsWall.getPosts());
                postSaver.savePostForKey(id, comicsWall.getPosts());
                Intent intent = new Intent("intent.action." + id);
                intent.putExtra("position", currentPos);
                // "new_loaded" carries the same value as "position".
                intent.putExtra("new_loaded", currentPos);
                sendBroadcast(intent);
                // An empty page marks the end of the list for both this activity and the adapter.
                if (comicsWall.getPosts().size() == 0) {
                    adapter.setDone(true);
                    done = true;
                } else {
                    done = false;
                    adapter.setDone(false);
                }
                adapter.notifyDataSetChanged1();
            }
        };
        return asyncTaskListener;
    }


}
