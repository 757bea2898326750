/*
 * Shows one user's profile and posts, with a collapsing toolbar, pull-to-refresh, paging and
 * block/report actions. The user arrives as JSON in the "user" extra. Posts cached by PostSaver
 * under the user's id are shown first. getPosts then fetches the profile for the header row and a
 * page of posts: a refresh replaces the list, and scrolling to the end appends older posts using
 * the last post's created_at as the cursor. Two broadcast receivers are registered in onCreate and
 * unregistered in onDestroy. One reacts to login by updating menu visibility and row 0. The other,
 * listening on an action built from the user id, scrolls the list and can reload it from the
 * cache.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.ComicsWall;
import Api.Connection;
import Api.Post;
import Api.User;

import SOLNERIX.CallbackMangerCreator;
import SOLNERIX.DensityUtil;
import SOLNERIX.MyAnimationHelper;
import SOLNERIX.PostSaver;

import Popups.PopupLogin;

import adapters.FeedsImageAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneren.docomics.customviews.MaterialRefreshView;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.github.bluzwong.swipeback.SwipeBackActivityHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class UsersProfile extends AppCompatActivity {
    public static final String TAG = UsersProfile.class.getSimpleName();
    Toolbar toolbar;
    ArrayList<Post> posts;
    PostSaver postSaver;
    User user;
    RecyclerView recylcerView;
    RecyclerRefreshLayout recyclerRefreshLayout;
    FeedsImageAdapter adapter;
    /**
     * True while a getPosts call is pending; it blocks end-of-list paging. Only the posts
     * request's onTaskComplete clears it.
     */
    boolean refreshing;
    /**
     * Set once a posts page comes back empty and passed to the adapter. A replacing refresh clears
     * it again.
     */
    boolean done;
    AppBarLayout appBarLayout;
    SwipeBackActivityHelper helper = new SwipeBackActivityHelper();
    /**
     * Kept from onCreateOptionsMenu so the login receiver can show or hide the items. It stays
     * null until the menu is created.
     */
    Menu menu;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When the logged-in user is viewing their own profile, every menu item is hidden.
                // For anyone else's profile they are shown. When no one is logged in, visibility
                // is left unchanged.
                if (User.getInstance(UsersProfile.this).isLoggedIn(UsersProfile.this)) {
                    if (user.getId().equals(User.getInstance(UsersProfile.this).getId())) {
                        for (int i = 0; i < menu.size(); i++){
                            menu.getItem(i).setVisible(false);
                        }
                    } else {
                        for (int i = 0; i < menu.size(); i++){
                            menu.getItem(i).setVisible(true);
                        }
                    }
                }
                // Row 0 is the row the adapter redraws after setUser in getPosts. It is refreshed
                // here so it reflects the new login state.
                adapter.notifyItemChanged(0);
            } catch (Exception e) {

            }
        }
    };
    BroadcastReceiver scroll = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The position comes from the "position" extra. The "new_loaded" key asks for the
                // list to be rebuilt from the cache first.
                int pos = intent.getExtras().getInt("position");
                Log.i(TAG, "scroll to pos " + pos);
                if (intent.getExtras().containsKey("new_loaded")) {
                    posts.clear();
                    posts.addAll(postSaver.getPostForKey(user.getId()));
                    adapter.notifyDataSetChanged1();
                }
                // The slider counts comics alone; the adapter adds row 0, the user, and the ad rows.
                recylcerView.scrollToPosition(adapter.getPositionOfPost(pos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_profile);
        // Sets up swipe-back with parallax; onBackPressed finishes through the same helper.
        helper.setEdgeMode(false)
                .setParallaxMode(true)
                .setParallaxRatio(3)
                .setNeedBackgroundShadow(true)
                .init(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        posts = new ArrayList<>();
        postSaver = new PostSaver(this);
        // A missing "user" extra makes this line throw, so callers must always supply it.
        user = User.getUserFromJSON(getIntent().getExtras().getString("user"));
        getSupportActionBar().setTitle(user.getUsername());
        appBarLayout = findViewById(R.id.appBar);
        recylcerView = (RecyclerView) findViewById(R.id.recycler_view);
        initRecycerlView();
        registerReceiver(receiver, new IntentFilter("intent.action.login"));
        // The action includes the user's id, so only broadcasts aimed at this user's profile reach
        // the scroll receiver.
        registerReceiver(scroll, new IntentFilter("intent.action." + user.getId()));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(scroll);
    }

    @Override
    public void onBackPressed() {
        // Finishing goes through the swipe-back helper instead of the default back handling.
        helper.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_profile, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Log.i(TAG, "userprofileclosed");
            onBackPressed();
        }
        // Blocking needs a login. After confirmation it sends the user id with the current access
        // token, and on success shows a toast and closes this screen.
        if (item.getItemId() == R.id.action_block) {
            if (User.getInstance(this).isLoggedIn(this)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage("Block " + user.getUsername());
                    alert.setPositiveButton("Block", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Connection.blockUser(UsersProfile.this, UsersProfile.this.user.getId(), User.getInstance(UsersProfile.this).getAccessToken(), new AsyncTaskListener() {
                                @Override
                                public void onTaskComplete(Object result) {
                                    Toast.makeText(UsersProfile.this, "User Blocked", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                                @Override
                                public void onError(Object result) {

                                }

                                @Override
                                public void onInternetConnectionFailed() {

                                }
                            });
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
            } else {
                PopupLogin popupLogin = new PopupLogin(this);
                popupLogin.show(new TextView(this));
            }
        }
        // Reporting follows the same login and confirm flow as blocking but keeps the screen open
        // afterwards.
        if (item.getItemId() == R.id.action_report) {
            if (User.getInstance(this).isLoggedIn(this)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Report " + user.getUsername());
                alert.setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Connection.reportUser(UsersProfile.this, UsersProfile.this.user.getId(), User.getInstance(UsersProfile.this).getAccessToken(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object result) {
                                Toast.makeText(UsersProfile.this, "User Reported", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Object result) {

                            }

                            @Override
                            public void onInternetConnectionFailed() {

                            }
                        });
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();

            } else {
                PopupLogin popupLogin = new PopupLogin(this);
                popupLogin.show(new TextView(this));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ON", "onResume");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("ON", "onWindow");
    }

    public void initRecycerlView() {
        recylcerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerRefreshLayout = findViewById(R.id.refresh_layout);
        recyclerRefreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.FLOAT);
        recyclerRefreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.FLOAT);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        // The action bar size attribute resolves to a dimension resource, read here in pixels.
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        // The indicator starts at a negative offset, above the list's top edge. It is pulled to
        // the action bar height plus a further 20 converted by dip2px.
        recyclerRefreshLayout.setRefreshInitialOffset(DensityUtil.dip2px(this, -60));
        recyclerRefreshLayout.setRefreshTargetOffset(actionBarHeight + DensityUtil.dip2px(this, 20));
        // The spinner is shown at once because the initial getPosts call below is already a
        // refresh.
        recyclerRefreshLayout.setRefreshing(true);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) DensityUtil.dip2px(this, 40), (int) DensityUtil.dip2px(this, 40));
        recyclerRefreshLayout.setRefreshView(new MaterialRefreshView(this), layoutParams);
        // Cached posts for this user fill the list before any network response arrives.
        ArrayList<Post> p = postSaver.getPostForKey(user.getId());
        if (p.size() > 0) {
            posts.addAll(p);
        }
        recyclerRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPosts("", true);
            }
        });
        // The callbacks of this request use adapter and the RecyclerView's adapter, which are only
        // set a few lines below.
        getPosts("", true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recylcerView.setLayoutManager(linearLayoutManager);
        adapter = new FeedsImageAdapter(posts, this, user);
        adapter.notifyDataSetChanged1();
        recylcerView.setAdapter(adapter);
        recylcerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // shouldHideToolBar records the last scroll direction. shouldHide and shouldShow
            // ensure each animation runs only once per change of direction.
            boolean shouldHideToolBar = true;
            boolean shouldHide = true;
            boolean shouldShow = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.v("a", "" + newState);
                // Toolbar animations run only on scroll-state changes, not on every scrolled
                // pixel. The first state change hides the toolbar, because the flags start as
                // hide-pending.
                if (shouldHideToolBar && shouldHide) {
                    MyAnimationHelper.Animate(UsersProfile.this, R.anim.hide_toolbar, appBarLayout, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            appBarLayout.setVisibility(View.GONE);
                            return null;
                        }
                    });
                    shouldHide = false;
                    shouldShow = true;
                } else if (!shouldHideToolBar && shouldShow) {
                    MyAnimationHelper.Animate(UsersProfile.this, R.anim.show_toolbar, appBarLayout, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            appBarLayout.setVisibility(View.VISIBLE);
                            return null;
                        }
                    });
                    shouldHide = true;
                    shouldShow = false;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pages when the last row is visible, no request is pending and the end has not
                // been reached. The last post's created_at is sent as the cursor, and replace is
                // false so results are appended.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !refreshing && !done) {
                    Log.v("DAte", posts.get(posts.size() - 1).getCreated_at());
                    getPosts(posts.get(posts.size() - 1).getCreated_at(), false);
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Movements of 5 pixels or less in either direction leave the recorded direction
                // unchanged, which filters out jitter.
                if (dy > 5) {
                    shouldHideToolBar = true;
                } else if (dy < -5) {
                    shouldHideToolBar = false;
                }
            }


        });

    }

    /**
     * Sends two independent requests. The profile request updates the user and redraws row 0. The
     * posts request fetches the page before "to"; an empty string is used for the newest page.
     * replace chooses between resetting and appending the list and cache.
     */
    public void getPosts(String to, final boolean replace) {
        refreshing = true;
        Connection.getUserProfile(this, user.getId(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                // The field is replaced with the fresh profile, so later calls use the updated
                // user object.
                user = User.getUserFromJSON(result);
                adapter.setUser(user);
                adapter.notifyItemChanged(0);
                Log.i("Adapter",user.getPosts());
            }

            @Override
            public void onError(Object result) {

            }

            @Override
            public void onInternetConnectionFailed() {

            }
        });
        Connection.getUserPosts(this, to, user.getId(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object data) {
                ComicsWall comicsWall = ComicsWall.getComicsWallFromJSON(data);
                Log.i("vvvvvv", comicsWall.getPosts().size() + "");
                // A replacing load clears the list, reopens paging and resets the adapter's ad
                // counter to 0. It also overwrites the cache, while an appending load adds to it.
                if (replace) {
                    posts.clear();
                    done = false;
                    if (recylcerView.getAdapter() != null)
                        ((FeedsImageAdapter) recylcerView.getAdapter()).LAST_LOADED_AD_INDEX = 0;
                    postSaver.replacePostForKey(user.getId(), comicsWall.getPosts());
                } else {
                    postSaver.savePostForKey(user.getId(), comicsWall.getPosts());
                }
                // An empty page ends paging. A short but non-empty page does not.
                if (comicsWall.getPosts().size() == 0) {
                    done = true;
                    Log.i("Hbcu",done + "");
                }
                // New posts go to the end in both modes. In replace mode the list was cleared
                // first, so they become the whole list.
                posts.addAll(comicsWall.getPosts());
                ((FeedsImageAdapter) recylcerView.getAdapter())
                        .notifyDataSetChanged1();
                adapter.setDone(done);
                // Hides the refresh spinner. Both error callbacks also hide it and clear
                // refreshing.
                recyclerRefreshLayout.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onError(Object reason) {
                recyclerRefreshLayout.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onInternetConnectionFailed() {
                recyclerRefreshLayout.setRefreshing(false);
                refreshing = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Facebook", "activity result");
        // Result code 0 is Activity.RESULT_CANCELED. Such results return without reaching the
        // superclass or the callback manager. All other results are forwarded to both.
        if (resultCode == 0) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            CallbackMangerCreator.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
