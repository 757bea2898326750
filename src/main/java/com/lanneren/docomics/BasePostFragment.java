/*
 * Subclasses supply only the endpoint and the cache key. onCreateView wires the pull-to-refresh,
 * the adapter and a scroll listener, then asks for the first page. The scroll listener both
 * toggles HomeActivity's bars and requests the next page when the last row shows. getPosts shares
 * the refreshing flag with that listener, so scrolling does not start another page while one is
 * loading. The done flag, set by an empty page, stops further paging until a later response
 * contains posts. The two broadcast receivers are registered in onAttach and unregistered in
 * onDetach.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.ComicsWall;
import Api.Connection;
import Api.Post;

import SOLNERIX.DensityUtil;
import SOLNERIX.PostSaver;

import adapters.FeedsImageAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.lanneren.docomics.customviews.MaterialRefreshView;

import java.util.ArrayList;

/**
 * A tab of comic cards loaded from getServerLink(), paged by the created_at of the last card and
 * cached in PostSaver under getFragmentID(), where ImageSliderActivity reads the same list.
 */
public abstract class BasePostFragment extends Fragment {
    RecyclerRefreshLayout recyclerRefreshLayout;
    RecyclerView recyclerView;
    ArrayList<Post> posts = new ArrayList<>();
    FeedsImageAdapter adapter;
    PostSaver postSaver;
    View noContent;
    /**
     * True from the start of getPosts until its callback ends; the scroll listener does not page
     * while it is set.
     */
    boolean refreshing;
    /**
     * Set when a page came back empty; it stops paging and is passed to the adapter.
     */
    boolean done;
    boolean barsHidden;

    /**
     * A publish broadcast reloads the first page.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // replace is true, so the list and the cache start over from the newest page.
            getPosts("", true);
        }
    };
    /**
     * The slider reports its page; with "new_loaded" it has fetched older posts into the cache.
     */
    BroadcastReceiver scroll = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("new_loaded")) {
                // Rebuilds the list from the cache instead of appending, since the slider has
                // already saved the extra posts there.
                posts.clear();
                posts.addAll(postSaver.getPostForKey(getFragmentID()));
                adapter.notifyDataSetChanged1();
            }
            // position is read from the broadcast and turned into an adapter row by
            // getPositionOfPost before scrolling.
            recyclerView.scrollToPosition(adapter.getPositionOfPost(intent.getExtras().getInt("position")));
        }
    };

    public abstract String getServerLink();

    public abstract String getFragmentID();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new, container, false);
        postSaver = new PostSaver(getContext());
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerRefreshLayout = v.findViewById(R.id.refresh_layout);
        noContent = v.findViewById(R.id.no_content_view);
        ((TextView) v.findViewById(R.id.no_content_text)).setText("Nothing here yet");
        v.findViewById(R.id.no_content_button).setVisibility(View.GONE);
        recyclerRefreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.FLOAT);
        // Targets twice the action bar height, e.g. 112 px for a 56 px bar.
        recyclerRefreshLayout.setRefreshTargetOffset(DensityUtil.getActionbarHeight(getContext()) * 2);
        recyclerRefreshLayout.setRefreshView(new MaterialRefreshView(getContext()), null);
        recyclerRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPosts("", true);
            }
        });
        // The adapter gets this same list object, so every change to posts is followed by a notify
        // call.
        adapter = new FeedsImageAdapter(posts, getFragmentID(), getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the bars, scrolling up brings them back, once per turn.
                if (dy > 5 && !barsHidden) {
                    barsHidden = true;
                    ((HomeActivity) getActivity()).animateHideOnScrollDown();
                } else if (dy < -5 && barsHidden) {
                    barsHidden = false;
                    ((HomeActivity) getActivity()).animateShowOnScrollUp();
                }
                // Only the exact last row triggers paging; the isEmpty check keeps lastPost from
                // running on an empty list.
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (last == adapter.getItemCount() - 1 && !refreshing && !done && !posts.isEmpty()) {
                    // Pages by time: the created_at of the last loaded comic is sent as the "to"
                    // bound.
                    getPosts(lastPost().getCreated_at(), false);
                }
            }
        });
        getPosts("", true);
        return v;
    }

    /** The last comic in the list; ad rows sit between the comics. */
    private Post lastPost() {
        for (int i = posts.size() - 1; ; i--) {
            Object item = ((ArrayList) posts).get(i);
            if (item instanceof Post) {
                return (Post) item;
            }
        }
    }

    /**
     * "to" is the created_at of the last loaded post, "" for the first page; replace starts the
     * list and its cache anew. An empty page ends the paging.
     */
    public void getPosts(String to, final boolean replace) {
        refreshing = true;
        // The spinner shows only for a replace; a further page loads without it.
        recyclerRefreshLayout.setRefreshing(replace);
        Connection.loadPostWithLink(getContext(), to, getServerLink(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                ComicsWall comicsWall = ComicsWall.getComicsWallFromJSON(result);
                if (replace) {
                    posts.clear();
                    // A new first page resets the adapter's LAST_LOADED_AD_INDEX to 0 together
                    // with the list.
                    adapter.LAST_LOADED_AD_INDEX = 0;
                    // Keeps the cache the same shape as the list: replaced on a first page,
                    // extended on a later one.
                    postSaver.replacePostForKey(getFragmentID(), comicsWall.getPosts());
                } else {
                    postSaver.savePostForKey(getFragmentID(), comicsWall.getPosts());
                }
                // Any non-empty page clears done again, so a refresh that returns posts turns
                // paging back on.
                done = comicsWall.getPosts().isEmpty();
                posts.addAll(comicsWall.getPosts());
                adapter.setDone(done);
                adapter.notifyDataSetChanged1();
                // The empty view shows only when the list is still empty after adding the page,
                // e.g. a first page with no posts.
                noContent.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
                stopRefreshing();
            }

            @Override
            public void onError(Object result) {
                // Failures only clear the flags; the list, the cache and done stay as they were,
                // so the next scroll to the end requests the same page again.
                stopRefreshing();
            }

            @Override
            public void onInternetConnectionFailed() {
                stopRefreshing();
            }
        });
    }

    private void stopRefreshing() {
        refreshing = false;
        recyclerRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement OnFragmentInteractionListener; the listener
        // itself is not kept.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        context.registerReceiver(receiver, new IntentFilter("intent.action.publish"));
        // The scroll action is built from getFragmentID(), so each tab hears only broadcasts meant
        // for it.
        context.registerReceiver(scroll, new IntentFilter("intent.action." + getFragmentID()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getContext().unregisterReceiver(receiver);
        getContext().unregisterReceiver(scroll);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
