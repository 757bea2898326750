/*
 * Searches users from a toolbar SearchView and lists them in a paged RecyclerView. On open the
 * list shows users cached by UserSaver, and no paging is possible yet. Typing three or more
 * characters sends a search whose first page replaces the list. Reaching the last row then
 * requests further pages through the next link stored in usertWall. The users list is shared with
 * the adapter, the adapter's done flag gates paging, and isLoading stops a second page request
 * while one is pending.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;
import Api.UsertWall;

import SOLNERIX.UserSaver;

import adapters.UserSearchAdapter;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class UserSearchActivity extends AppCompatActivity {
    public static final String TAG = UserSearchActivity.class.getSimpleName();
    /**
     * Page size used to detect the last page: a response with fewer users than this marks the list
     * as done.
     */
    public static final int PER_PAGE = 20;
    RecyclerView recyclerView;
    TextView noresult;
    UserSearchAdapter adapter;
    UsertWall usertWall;
    /**
     * The same list object is handed to UserSearchAdapter, so it is only mutated in place and then
     * followed by a notify call.
     */
    ArrayList<User> users = new ArrayList<>();
    UserSaver saver;
    /**
     * Set when a next-page request starts and cleared in that request's onTaskComplete, so scroll
     * events do not stack requests.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        if (Build.VERSION.SDK_INT >= 21)
            setupWindowAnimations();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initUiComp();
        initRecyclerView();
        saver = new UserSaver(this);
        // Cached users are shown before any query is typed.
        users.addAll(saver.getUserForKey());
        adapter.notifyDataSetChanged();
        // Marking done here keeps the scroll listener from paging, since usertWall stays null
        // until a search response arrives.
        adapter.setDone(true);
    }

    public void initUiComp() {
        recyclerView = findViewById(R.id.recycler_view);
        noresult = findViewById(R.id.no_result);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_filter_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        ((EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text))
                .setHintTextColor(getResources().getColor(R.color.icons_gray));
        ((EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text))
                .setTextColor(getResources().getColor(R.color.dark));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Opens the search field expanded instead of as an icon.
        searchView.setIconified(false);
        final ImageView mCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // The close button starts hidden and is toggled by the text listener according to whether
        // the query is empty.
        mCloseButton.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling with the
                // searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mCloseButton.setVisibility(newText.isEmpty() ? View.GONE : View.VISIBLE);
                // Queries shorter than three characters send nothing: "ab" is ignored, while "abc"
                // and each later keystroke send a request.
                if (newText.length() >= 3) {
                    Connection.searchUsers(UserSearchActivity.this, newText, new AsyncTaskListener() {
                        @Override
                        public void onTaskComplete(Object result) {
                            // Stored in the field so the scroll listener can follow this
                            // response's next link.
                            usertWall = UsertWall.getUserWallFromJSON(result);
                            // Cleared so a new query replaces the previous results instead of
                            // appending to them.
                            users.clear();
                            if (usertWall.getUsers().size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noresult.setVisibility(View.GONE);
                                users.addAll(usertWall.getUsers());
                                // For example, 20 users leave paging open, while 7 users mark the
                                // list as done.
                                if (usertWall.getUsers().size() < PER_PAGE)
                                    adapter.setDone(true);
                                else adapter.setDone(false);
                            } else {
                                // An empty result hides the list, shows the no-result text and
                                // stops paging.
                                adapter.setDone(true);
                                recyclerView.setVisibility(View.GONE);
                                noresult.setVisibility(View.VISIBLE);
                            }
                            // A missing next link overrides the page-size check and marks the list
                            // done even after a full page.
                            if (usertWall.getLink().getNext() == null)
                                adapter.setDone(true);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Object result) {

                        }

                        @Override
                        public void onInternetConnectionFailed() {

                        }
                    });
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = (Fade) TransitionInflater.from(this).inflateTransition(R.transition.fade_in);
        getWindow().setEnterTransition(fade);
    }

    public void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pages only when the last row is visible, no request is pending and the adapter
                // is not done.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !isLoading && !adapter.isDone()) {
                    isLoading = true;
                    // Follows the next link saved from the most recent response, whether from the
                    // search or the previous page.
                    Connection.loadWithLink(UserSearchActivity.this, usertWall.getLink().getNext().getHref(), new AsyncTaskListener() {
                        @Override
                        public void onTaskComplete(Object result) {
                            Log.i(TAG, result.toString());
                            usertWall = UsertWall.getUserWallFromJSON(result);
                            if (usertWall.getUsers().size() > 0) {
                                // Later pages are appended to the current results, unlike the
                                // search callback, which clears them first.
                                users.addAll(usertWall.getUsers());
                                if (usertWall.getUsers().size() < PER_PAGE)
                                    adapter.setDone(true);
                                else adapter.setDone(false);
                            } else {
                                adapter.setDone(true);
                            }
                            // no further page to load
                            if (usertWall.getLink().getNext() == null)
                                adapter.setDone(true);
                            // Reset before notifying, so the next scroll to the end can request
                            // the following page.
                            isLoading = false;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Object result) {
                            Log.i(TAG, result.toString());
                            isLoading = false;
                        }

                        @Override
                        public void onInternetConnectionFailed() {
                            Log.i(TAG, "no");
                            isLoading = false;
                        }
                    });
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The adapter is built over the users field, so the list changes above are reflected once
        // notifyDataSetChanged runs.
        adapter = new UserSearchAdapter(users, this);
        recyclerView.setAdapter(adapter);
    }
}
