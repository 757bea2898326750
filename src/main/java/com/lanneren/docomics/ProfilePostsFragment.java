/*
 * Lists the session user's own posts under a profile header, with pull-to-refresh and paging by
 * date. The list is first filled from the PostSaver cache keyed by user id, then getPosts
 * refreshes it from the network: each call fetches the profile for the header item and one page of
 * posts, which either replaces or extends both the shared posts list and the cache. onAttach
 * requires the host to implement OnFragmentInteractionListener, starts the first load and
 * registers two broadcast receivers, which onDestroy unregisters. A scroll listener hides or shows
 * the HomeActivity toolbar and asks for the next page when the final item is reached.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.ComicsWall;
import Api.Connection;
import Api.Post;
import Api.User;

import EventListner.ProfileScrollListner;

import SOLNERIX.DensityUtil;
import SOLNERIX.FirebaseLogger;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanneren.docomics.customviews.MaterialRefreshView;
import com.dinuscxj.refresh.RecyclerRefreshLayout;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProfilePostsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ProfilePostsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfilePostsFragment extends Fragment {
    public static final String TAG = ProfilePostsFragment.class.getSimpleName();
    RecyclerRefreshLayout recyclerRefreshLayout;
    RecyclerView recyclerView;
    private OnFragmentInteractionListener mListener;
    /**
     * The adapter is built over this same list, so changes made here show up after a notify call.
     */
    ArrayList<Post> posts;
    /**
     * True while a page request is running; the scroll listener starts no other request until a
     * callback clears it.
     */
    boolean refreshing = false;
    /**
     * Set when a page comes back empty and cleared by a replacing load; while it is true, reaching
     * the end of the list requests no more pages.
     */
    boolean done;
    FeedsImageAdapter adapter;
    View noContent;
    Button noContentButton;
    PostSaver postSaver;
    TextView noContentTextView;
    /**
     * A publish broadcast reloads the newest page, replacing both the list and the cache.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPosts("", true);
        }
    };
    /**
     * The position and the "new_loaded" flag come from a broadcast keyed by user id. When the flag
     * is set, the list is first reloaded from the PostSaver cache. The adapter turns the slider's
     * comic index into its position, past item 0 (the user header) and the ad rows.
     */
    BroadcastReceiver scroll = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int pos = intent.getExtras().getInt("position");
                Log.i(TAG, "scroll to pos " + pos);
                if (intent.getExtras().containsKey("new_loaded")) {
                    posts.clear();
                    posts.addAll(postSaver.getPostForKey(User.getInstance(getContext()).getId()));
                    adapter.notifyDataSetChanged1();
                }
                recyclerView.scrollToPosition(adapter.getPositionOfPost(pos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Must be set through setProfileScrollListner before the list is scrolled, because the scroll
     * listener calls it without a null check.
     */
    ProfileScrollListner profileScrollListner;

    public ProfilePostsFragment() {
        // Required empty public constructor
    }

    public static ProfilePostsFragment newInstance(String param1, String param2) {
        ProfilePostsFragment fragment = new ProfilePostsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_new, container, false);
        // getPosts, started in onAttach, uses posts, postSaver and these views in its callbacks,
        // so they must exist by the time a reply arrives.
        posts = new ArrayList<>();
        postSaver=new PostSaver(getContext());
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerRefreshLayout = v.findViewById(R.id.refresh_layout);
        noContent = v.findViewById(R.id.no_content_view);
        noContentButton = v.findViewById(R.id.no_content_button);
        noContentTextView = v.findViewById(R.id.no_content_text);
        recyclerRefreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.FLOAT);
        // resolveAttribute gives the theme's action bar size as a resource id, which is turned
        // into pixels. The spinner starts 60dp above the top and settles 70dp below that height;
        // for example, a 56dp action bar gives a 126dp target.
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        recyclerRefreshLayout.setRefreshInitialOffset(DensityUtil.dip2px(getContext(), -60));
        recyclerRefreshLayout.setRefreshTargetOffset(actionBarHeight + DensityUtil.dip2px(getContext(), 70));

        // The spinner shows until getPosts turns it off when the first page arrives or fails.
        recyclerRefreshLayout.setRefreshing(true);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                (int) DensityUtil.dip2px(getActivity(), 40),
                (int) DensityUtil.dip2px(getActivity(), 40)
        );
        recyclerRefreshLayout.setRefreshView(
                new MaterialRefreshView(getActivity()), layoutParams);
        // Cached posts let the list appear before any network reply. With an empty cache the
        // adapter is created later by whichever reply comes first.
        ArrayList<Post> savedPosts = postSaver.getPostForKey(User.getInstance(getContext()).getId());
        if (savedPosts.size()>0){
            posts.addAll(savedPosts);
            initRecyclerView();
        }

        recyclerRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for the newest page by passing an empty date, and the
                // result replaces the list.
                getPosts("", true);
            }
        });
        // With an empty cache this header fetch can finish before the first page; the list is
        // set up then, and the page fills it.
        Connection.getUserProfile(getContext(), User.getInstance(getContext()).getId(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                User user = User.getUserFromJSON(result);
                if (adapter == null) {
                    initRecyclerView();
                }
                adapter.setUser(user);
                adapter.notifyItemChanged(0);
                Log.i("Adapter", user.getPosts());

            }

            @Override
            public void onError(Object result) {

            }

            @Override
            public void onInternetConnectionFailed() {

            }
        });
        return v;
    }


    /**
     * to is the created_at of the last loaded post, or empty for the newest page, and replace
     * chooses between starting over and appending. The profile request and the page request run
     * independently, so the header and the list may update in either order.
     */
    public void getPosts(String to, final boolean replace) {
        Connection.getUserProfile(getContext(), User.getInstance(getContext()).getId(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                User user = User.getUserFromJSON(result);
                if (adapter == null) {
                    initRecyclerView();
                }
                adapter.setUser(user);
                adapter.notifyItemChanged(0);
                Log.i("Adapter", user.getPosts());

            }

            @Override
            public void onError(Object result) {

            }

            @Override
            public void onInternetConnectionFailed() {

            }
        });
        // Set before the page request starts and cleared again in each of its three callbacks.
        refreshing = true;
        Connection.getMyPosts(getContext(), to, User.getInstance(getContext()).getAccessToken(), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {

                ComicsWall comicsWall = ComicsWall.getComicsWallFromJSON(result);
                // A replacing load clears the list, reopens paging and resets the adapter's ad
                // counter to 0, then overwrites the cache entry. An appending load adds the page
                // to the cache entry instead.
                if (replace) {
                    posts.clear();
                    done = false;
                    if (recyclerView.getAdapter() != null) {
                        ((FeedsImageAdapter) recyclerView.getAdapter()).LAST_LOADED_AD_INDEX = 0;
                    }
                    postSaver.replacePostForKey(User.getInstance(getContext()).getId(), comicsWall.getPosts());
                } else {
                    postSaver.savePostForKey(User.getInstance(getContext()).getId(), comicsWall.getPosts());
                }
                // An empty page marks the end. For example, when paging from the last of 10 posts
                // returns nothing, later end-of-list scrolls stop asking for more.
                if (comicsWall.getPosts().size() == 0) {
                    done = true;
                }
                posts.addAll(comicsWall.getPosts());
                // The adapter may not exist yet if the cache was empty and the profile reply has
                // not arrived. Otherwise it gets the new done flag and is notified of the whole
                // data set.
                if (recyclerView.getAdapter() == null) {
                    initRecyclerView();
                } else {
                    adapter.setDone(done);
                    ((FeedsImageAdapter) recyclerView.getAdapter()).notifyDataSetChanged1();
                }
                // The no-content view depends on the whole list, not just this page, so an empty
                // later page keeps the posts already shown.
                if (posts.size() == 0) {
                    showNoContent();
                } else {
                    noContent.setVisibility(View.GONE);
                }
                recyclerRefreshLayout.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onError(Object result) {
                // Either failure stops the refresh spinner and clears refreshing, so paging can
                // try again.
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


    public void setProfileScrollListner(ProfileScrollListner profileScrollListner) {
        this.profileScrollListner = profileScrollListner;
    }

    /**
     * The editor button opens MainActivity with fromhome and the button's centre on screen. For
     * example, a button at x 100 that is 200 pixels wide gives cx 200.
     */
    public void showNoContent() {
        noContent.setVisibility(View.VISIBLE);
        noContentTextView.setText("You have not published anything yet");
        noContentButton.setText("Open Editor");
        noContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Intent i = new Intent(getContext(), MainActivity.class);
                i.putExtra("fromhome", true);
                i.putExtra("cx", location[0] + view.getWidth() / 2);
                i.putExtra("cy", location[1] + view.getHeight() / 2);
                startActivity(i);
                FirebaseLogger.logEvent(getContext(), "open_editor_from_profile");

            }
        });
    }

    /**
     * Builds a new adapter over posts with the session user and adds the scroll listener. With no
     * posts yet, the adapter starts out marked done, just as getPosts marks it after an empty
     * page.
     */
    public void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FeedsImageAdapter(posts, getContext(), User.getInstance(getContext()));
        adapter.notifyDataSetChanged1();
        if (posts.size() == 0) {
            adapter.setDone(true);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                             // shouldHideToolBar holds the last clear scroll
                                             // direction reported by onScrolled. shouldHide and
                                             // shouldShow let each hide or show fire only once
                                             // until the opposite one has run.
                                             boolean shouldHideToolBar = true;
                                             boolean shouldHide = true;
                                             boolean shouldShow = false;

                                             @Override
                                             public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                 super.onScrollStateChanged(recyclerView, newState);
                                                 Log.v("a", "" + newState);
                                                 if (shouldHideToolBar && shouldHide) {
                                                     ((HomeActivity) getActivity()).animateHideOnScrollDown();
                                                     profileScrollListner.onScroll(false);
                                                     shouldHide = false;
                                                     shouldShow = true;
                                                 } else if (!shouldHideToolBar && shouldShow) {
                                                     ((HomeActivity) getActivity()).animateShowOnScrollUp();
                                                     profileScrollListner.onScroll(true);
                                                     shouldHide = true;
                                                     shouldShow = false;
                                                 }
                                                 LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                                 // Reaching the final adapter item forces the
                                                 // toolbar to show and loads the page older than
                                                 // the last post.
                                                 int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                                                 if (lastVisiblePosition == adapter.getItemCount() - 1) {
                                                     Log.v("LAST", shouldHideToolBar + " " + shouldShow + " " + shouldHide);
                                                     shouldHideToolBar = false;
                                                     if (!shouldHideToolBar && shouldShow) {
                                                         ((HomeActivity) getActivity()).animateShowOnScrollUp();
                                                         profileScrollListner.onScroll(true);
                                                         shouldHide = true;
                                                         shouldShow = false;
                                                     }
                                                     // The next page is requested with the created_at of
                                                     // the last post as its bound.
                                                     if (!refreshing && !done) {
                                                         Log.v("DAte", posts.get(posts.size() - 1).getCreated_at());
                                                         getPosts(posts.get(posts.size() - 1).getCreated_at(), false);

                                                     }
                                                 }
                                             }

                                             @Override
                                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                 super.onScrolled(recyclerView, dx, dy);
                                                 // Movements of 5 pixels or less in either direction
                                                 // leave the direction unchanged, so small jitters do
                                                 // not flip the toolbar.
                                                 if (dy > 5)
                                                     shouldHideToolBar = true;
                                                 else if (dy < -5)
                                                     shouldHideToolBar = false;

                                             }
                                         }
        );

    }


    /**
     * Forwards the link to the host only while the fragment is attached; onDetach clears
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface makes attachment fail with a RuntimeException. Otherwise
        // the first load starts here and the publish receiver is registered. The scroll receiver's
        // action includes the user id, so it only hears broadcasts for this user, and a failure to
        // register it is ignored.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            getPosts("", true);

            context.registerReceiver(receiver, new IntentFilter("intent.action.publish"));
            try {
                context.registerReceiver(scroll, new IntentFilter("intent.action." + User.getInstance(context).getId()));

            } catch (Exception e) {
            }

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers registered in onAttach, through the context the fragment is
        // still attached to at this point.
        getContext().unregisterReceiver(receiver);
        getContext().unregisterReceiver(scroll);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
