/*
 * Shows a paged list of users, and each row's action button depends on listType. Blocked users in
 * a block list get an Unblock button. Users in following or followers lists get Follow, Follow
 * Back or Following. While done is false, one extra loading row trails the users, so setDone and
 * setListType steer both the row count and the branch each row takes; with listType left at 0 no
 * button branch runs. A tapped button calls Connection. On success it flips the flag on the shared
 * User object and calls notifyItemChanged, so the row redraws from the new flag. Tapping a name or
 * picture opens that user's profile.
 */
package adapters;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;

import SOLNERIX.GlideApp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.R;
import com.lanneren.docomics.UsersProfile;

import java.util.ArrayList;

public class UserFollowBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = UserFollowBlockAdapter.class.getSimpleName();
    /**
     * Held by reference, not copied, so the same list is read by getItemCount and onBindViewHolder
     * and is returned from getImages.
     */
    ArrayList<User> users;
    Context context;
    /**
     * False means more pages are expected, which adds one extra loading row after the last user.
     */
    boolean done;
    /**
     * The default listType of 0 matches none of these, so onBindViewHolder then sets up only the
     * name, picture and profile taps.
     */
    public final static int TYPE_BLOCK = 1, TYPE_FOLLOWING = 2, TYPE_FOLLOWERS = 3;
    int listType;

    /**
     * getItemCount reads this flag, so flipping it changes the row count by one; RecyclerView only
     * picks that up after a notify call.
     */
    public void setDone(boolean done) {
        this.done = done;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * The raw ArrayList is stored unchecked, and its elements are cast to User only when
     * onBindViewHolder reads them.
     */
    public UserFollowBlockAdapter(ArrayList users, Context context) {
        this.users = users;
        this.context = context;
    }

    // While more pages are pending, the extra last row is a loading indicator (type 1)
    @Override
    public int getItemViewType(int position) {
        return (position == users.size() && !done) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 1 is the trailing loading row from getItemViewType; every other type gets the
        // user row layout.
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
            holder = new LoadingViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_row, parent, false);
            holder = new UserFollowBlockHolder(layoutView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The row at users.size() is the loading row, whose holder is a LoadingViewHolder, so it
        // is skipped rather than cast to UserFollowBlockHolder.
        if (position != users.size()) {
            final User current = users.get(position);
            final UserFollowBlockHolder userFollowBlockHolder = (UserFollowBlockHolder) holder;
            userFollowBlockHolder.name.setText(current.getUsername());
            // The thumbnail is decoded at a fixed 700 by 300 size and then fitted inside the image
            // view.
            GlideApp.with(context).asBitmap().load(current.getProfile_picture_thumb_50_url()).override(700, 300).fitCenter().into(userFollowBlockHolder.profile);

            // Rows are recycled, so a spinner left visible by an earlier request on this view is
            // hidden before the branches decide what to show.
            userFollowBlockHolder.loading.setVisibility(View.GONE);
            if (listType == TYPE_BLOCK) {
                // A blocked user gets a filled primary-coloured Unblock button with white text.
                if (current.is_blocked()) {
                    Log.i("jklnv", "hr");
                    userFollowBlockHolder.action.setVisibility(View.VISIBLE);
                    userFollowBlockHolder.action.setText("Unblock");
                    userFollowBlockHolder.action.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                    userFollowBlockHolder.action.setTextColor(context.getResources().getColor(R.color.white));
                    userFollowBlockHolder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The button is swapped for the spinner while the unblock request
                            // runs, so it cannot be tapped twice.
                            userFollowBlockHolder.loading.setVisibility(View.VISIBLE);
                            userFollowBlockHolder.action.setVisibility(View.GONE);
                            Connection.unBlockUser(context, current.getId(), User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                                @Override
                                public void onTaskComplete(Object result) {
                                    userFollowBlockHolder.loading.setVisibility(View.GONE);
                                    // Clearing the flag on the shared User and rebinding makes
                                    // this row take the not-blocked branch, which hides the
                                    // button; position is the one captured when this row was
                                    // bound.
                                    current.setIs_blocked(false);
                                    notifyItemChanged(position);
                                }

                                @Override
                                public void onError(Object error) {

                                }

                                @Override
                                public void onInternetConnectionFailed() {

                                }
                            });
                        }
                    });

                } else {
                    Log.i("W", "W");
                    // In a block list, a user who is not blocked shows no button.
                    userFollowBlockHolder.action.setVisibility(View.GONE);
                    userFollowBlockHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUserProfile(current);
                        }
                    });
                    userFollowBlockHolder.profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUserProfile(current);

                        }
                    });
                }
            } else if (listType == TYPE_FOLLOWING || listType == TYPE_FOLLOWERS) {
                if (current.is_following()) {
                    // The login check runs first, so getId is compared only for a logged-in
                    // viewer, and the button is hidden on the viewer's own row.
                    if (User.getInstance(context).isLoggedIn(context) && User.getInstance(context).getId().equals(current.getId())) {
                        userFollowBlockHolder.action.setVisibility(View.GONE);
                    } else {
                        userFollowBlockHolder.action.setVisibility(View.VISIBLE);
                    }
                    userFollowBlockHolder.action.setText("Following");
                    userFollowBlockHolder.action.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                    userFollowBlockHolder.action.setTextColor(context.getResources().getColor(R.color.white));
                    userFollowBlockHolder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unfollowing needs confirmation; the Cancel button only closes the
                            // dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Unfollow " + current.getUsername());
                            builder.setPositiveButton("UnFollow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    userFollowBlockHolder.loading.setVisibility(View.VISIBLE);
                                    userFollowBlockHolder.action.setVisibility(View.GONE);
                                    Connection.unfollowUser(context, current.getId(), User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                                        @Override
                                        public void onTaskComplete(Object result) {
                                            userFollowBlockHolder.loading.setVisibility(View.GONE);
                                            // After success the rebind takes the not-following
                                            // branch, so the button turns into a white Follow or
                                            // Follow Back button.
                                            current.setIs_following(false);
                                            notifyItemChanged(position);
                                        }

                                        @Override
                                        public void onError(Object error) {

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
                        }
                    });

                } else {
                    // A user not yet followed gets a white button with dark text, and its label
                    // depends on whether that user already follows the viewer.
                    userFollowBlockHolder.action.setVisibility(View.VISIBLE);
                    if (User.getInstance(context).isLoggedIn(context) && User.getInstance(context).getId().equals(current.getId())) {
                        userFollowBlockHolder.action.setVisibility(View.GONE);
                    } else {
                        userFollowBlockHolder.action.setVisibility(View.VISIBLE);
                    }
                    if (current.is_follower()) {
                        userFollowBlockHolder.action.setText("Folllow Back");
                    } else {
                        userFollowBlockHolder.action.setText("Follow");
                    }
                    userFollowBlockHolder.action.getBackground().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    userFollowBlockHolder.action.setTextColor(context.getResources().getColor(R.color.dark));
                    userFollowBlockHolder.action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            userFollowBlockHolder.loading.setVisibility(View.VISIBLE);
                            userFollowBlockHolder.action.setVisibility(View.GONE);
                            Connection.followUser(context, current.getId(), User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                                @Override
                                public void onTaskComplete(Object result) {
                                    userFollowBlockHolder.loading.setVisibility(View.GONE);
                                    // Setting the flag and rebinding switches the row to the
                                    // filled Following style, whose tap then offers unfollow.
                                    current.setIs_following(true);
                                    notifyItemChanged(position);

                                }

                                @Override
                                public void onError(Object error) {

                                }

                                @Override
                                public void onInternetConnectionFailed() {

                                }
                            });
                        }
                    });

                }
            }
            // These taps are bound for every user row whatever the listType, and they replace any
            // listeners left on the recycled views.
            userFollowBlockHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserProfile(current);
                }
            });
            userFollowBlockHolder.profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserProfile(current);

                }
            });
        }
    }

    /**
     * The user is passed to UsersProfile as the JSON from userToJSON under the key "user". The
     * hosting screen is then finished, so context must be an Activity or the cast throws
     * ClassCastException.
     */
    public void openUserProfile(User current) {
        Intent intent = new Intent(context, UsersProfile.class);
        intent.putExtra("user", current.userToJSON());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();

    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public ArrayList<User> getImages() {
        return this.users;
    }

    @Override
    public int getItemCount() {
        // For example, with 10 users and done false this returns 11, and position 10 is the
        // loading row; once done is true it returns 10.
        return done ? users.size() : users.size() + 1;
    }


}
