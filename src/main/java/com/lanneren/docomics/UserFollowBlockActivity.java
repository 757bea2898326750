/*
 * Shows a paged list of users of one kind, picked by the type extra: 1 is the block list for the
 * stored User instance's token, 2 is a user's followings and 3 is their followers. onCreate reads
 * the user and the type, then sends the matching Connection request. On success it keeps the page
 * in wall, appends its users to users and builds the RecyclerView. From then on, a scroll listener
 * follows the page's next link whenever the last item is reached, guarded by isLoading and done.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;
import Api.UsertWall;

import SOLNERIX.CallbackMangerCreator;
import SOLNERIX.FirebaseLogger;

import adapters.UserFollowBlockAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

public class UserFollowBlockActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    UserFollowBlockAdapter adapter;

    View loading;
    /**
     * True while a next-page request is in flight; it is set before loadWithLink and cleared in
     * each of that request's three callbacks.
     */
    boolean isLoading;
    /**
     * Set once the scroll listener finds no next link; after that, no more pages are requested.
     */
    boolean done;
    /**
     * Latest page received; the scroll listener follows its next link, so each loaded page
     * replaces it.
     */
    UsertWall wall;
    ArrayList<User> users;
    public static final String TAG = UserFollowBlockActivity.class.getSimpleName();
    User user;
    /**
     * Holds 1, 2 or 3 to pick the list; any other value matches no switch case, so no request is
     * sent.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follow_block);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loading = findViewById(R.id.loading);

        users = new ArrayList<>();

        try{
            // Any failure here, such as missing extras or unparsable JSON, falls back to
            // User.getInstance, whose id then drives lists 2 and 3.
            user =User.getUserFromJSON(getIntent().getExtras().getString("user"));
        }catch (Exception e){
            user= User.getInstance(this);
        }

        Log.i(TAG," vfvfvfv");
        try {
            // Bundle.getInt returns 0 for a missing key, and 0 matches no case; only when the
            // extras are missing entirely does this throw and fall back to 1.
            type = getIntent().getExtras().getInt("type");
        }catch (Exception e){
            type=1;
        }
        Log.i(TAG, type + " vfvfvfv");
        switch (type) {
            case 1: {
                FirebaseLogger.logEvent(this,"view_blocked_list");

                getSupportActionBar().setTitle("Block List");
                // Only the stored instance's access token is sent here, so the user read from the
                // extras plays no part in this list.
                Connection.getBlockedUser(this, User.getInstance(this).getAccessToken(), new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        // Each user on the page is flagged as blocked before being added; the
                        // other two lists and later pages do the same.
                        wall = UsertWall.getUserWallFromJSON(result);
                        for (User user : wall.getUsers()) {
                            user.setIs_blocked(true);
                        }
                        users.addAll(wall.getUsers());

                        loading.setVisibility(View.GONE);
                        // The adapter and scroll listener are built only after the first page
                        // arrives, because the listener reads wall.
                        initRecycelerView();


                    }

                    @Override
                    public void onError(Object result) {

                    }

                    @Override
                    public void onInternetConnectionFailed() {

                    }
                });
            }break;

            case 2: {
                FirebaseLogger.logEvent(this,"view_following_list");

                getSupportActionBar().setTitle("Following List");
                Connection.getUserFollowings(this, user.getId(), User.getInstance(this).getAccessToken(), new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        wall = UsertWall.getUserWallFromJSON(result);
                        for (User user : wall.getUsers()) {
                            user.setIs_blocked(true);
                        }
                        users.addAll(wall.getUsers());

                        loading.setVisibility(View.GONE);
                        initRecycelerView();


                    }

                    @Override
                    public void onError(Object result) {

                    }

                    @Override
                    public void onInternetConnectionFailed() {

                    }
                });
            }break;

            case 3: {
                FirebaseLogger.logEvent(this,"view_follower_list");

                getSupportActionBar().setTitle("Followers List");
                Connection.getUserFollowers(this, user.getId(), User.getInstance(this).getAccessToken(), new AsyncTaskListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                        wall = UsertWall.getUserWallFromJSON(result);
                        for (User user : wall.getUsers()) {
                            user.setIs_blocked(true);
                        }
                        users.addAll(wall.getUsers());
                        loading.setVisibility(View.GONE);
                        initRecycelerView();


                    }

                    @Override
                    public void onError(Object result) {

                    }

                    @Override
                    public void onInternetConnectionFailed() {

                    }
                });
            }break;
        }




    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    public void initRecycelerView(){
        adapter = new UserFollowBlockAdapter(users,this);
        // setListType(type) below replaces this value before the adapter is attached.
        adapter.setListType(1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A first page with fewer than 20 users counts as the whole list: with 12 users the
        // adapter is marked done at once, while 20 users leaves paging open.
        if (users.size() < 20){
            adapter.setDone(true);
        }
        adapter.setListType(type);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);



            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Paging is checked only on scroll state changes, and only when the last visible
                // position is the adapter's last index, for example position 19 of 20 items.
                if (llm.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {

                    // isLoading blocks overlapping requests. With no next link the list is marked
                    // done, which also stops any later attempts; a page in flight leaves it open.
                    if (!isLoading && wall.getLink().getNext() != null && !done) {

                        isLoading = true;
                        Connection.loadWithLink(UserFollowBlockActivity.this, wall.getLink().getNext().getHref(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object result) {

                                isLoading = false;
                                // Replacing wall moves the next link forward, so the following
                                // request fetches the page after this one.
                                wall = UsertWall.getUserWallFromJSON(result);
                                for (User user : wall.getUsers()) {
                                    user.setIs_blocked(true);
                                }
                                users.addAll(wall.getUsers());
                                recyclerView.getAdapter().notifyDataSetChanged();

                            }

                            @Override
                            public void onError(Object result) {
                                isLoading = false;
                            }

                            @Override
                            public void onInternetConnectionFailed() {
                                isLoading = false;
                            }
                        });

                    } else if (!isLoading) {
                        // Reached when there is no next link or done is already set; the adapter
                        // is told paging is over and the list is redrawn.
                        done=true;
                        adapter.setDone(true);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Facebook", "activity result");
        // A result code of 0 is RESULT_CANCELED, so cancelled results reach neither the superclass
        // nor the CallbackMangerCreator instance.
        if (resultCode != 0) {
            super.onActivityResult(requestCode, resultCode, data);
            CallbackMangerCreator.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
