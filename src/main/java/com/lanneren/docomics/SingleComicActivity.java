/*
 * Shows one comic post that is fetched by id. onCreate sets up the toolbar with an up arrow and an
 * empty title, then requests the post named by the "post_id" extra using the user's access token.
 * On success the JSON is parsed into current, fillData binds it to the card, and the loading
 * indicator is swapped for the main view. Errors are only logged and a connection failure does
 * nothing, so in both cases the loading indicator stays on screen.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.Post;
import Api.User;

import SOLNERIX.PostRow;

import Popups.PopupComments;

import adapters.FeedsImageViewHolder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SingleComicActivity extends AppCompatActivity {

    public static final String TAG = SingleComicActivity.class.getSimpleName();
    /**
     * Null until getComicByID completes; fillData depends on it being set first.
     */
    Post current;

    TextView name;
    TextView category;
    TextView date;
    public ImageView image;
    public ImageView profile_image;

    View loading;
    View mainView;
    View progressBarLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_comic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        progressBarLoading= (ProgressBar) findViewById(R.id.loading);
        mainView=findViewById(R.id.main_view);
        // getExtras() returns null when the launching intent carries no extras, so starting this
        // activity without a "post_id" bundle throws here.
        Connection.getComicByID(this, getIntent().getExtras().getString("post_id"), User.getInstance(this).getAccessToken(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                current = Post.getPostFromJSON(result);
                fillData();
                Log.i(TAG, result.toString());
                progressBarLoading.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
                // Only the presence of "comment_id" matters: its value is not used, and the popup
                // opens on the comments of the whole post. show receives a new TextView that is
                // not part of the layout.
                if(getIntent().getExtras().getString("comment_id")!=null){
                    PopupComments popupComments = new PopupComments(SingleComicActivity.this,current.getId());
                    popupComments.show(new TextView(SingleComicActivity.this));
                }
            }

            @Override
            public void onError(Object result) {
                Log.i(TAG, result.toString());

            }

            @Override
            public void onInternetConnectionFailed() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed on to super.
        if(item.getItemId()==android.R.id.home){
          finish();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Wraps card_view in a FeedsImageViewHolder, runs the common PostRow.init, then chooses the
     * media path by type. Because the type is lowercased first, "GIF" and "gif" both call initGIF,
     * and anything else calls initJPEG. Any exception, including a null type, is only printed, so
     * the card keeps whatever init had already filled.
     */
    public void fillData() {
        FeedsImageViewHolder vh = new FeedsImageViewHolder(findViewById(R.id.card_view));
        PostRow postRow = new PostRow(this, current, vh);
        postRow.init();

        try {
            if (current.getType().toLowerCase().equals("gif")) {
                postRow.initGIF();
            } else {
                postRow.initJPEG();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
