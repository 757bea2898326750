/*
 * Shows search results as a paged user list. It uses the same row layout and trailing loading row
 * as the follow and block list, but never shows the action button. Tapping a name or picture opens
 * that user's profile and passes the user to UserSaver; unlike the follow and block list, the
 * current screen stays open.
 */
package adapters;

import Api.User;

import SOLNERIX.GlideApp;
import SOLNERIX.UserSaver;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.R;
import com.lanneren.docomics.UsersProfile;

import java.util.ArrayList;

public class UserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = UserSearchAdapter.class.getSimpleName();
    ArrayList<User> users;
    Context context;
    /**
     * False means more pages are expected, which adds a trailing loading row.
     */
    boolean done;
    /**
     * Created once per adapter from the same context and used on every profile open.
     */
    UserSaver saver;

    public void setDone(boolean done) {
        this.done = done;
    }


    /**
     * The raw list is stored by reference and unchecked, and its elements are cast to User when
     * rows are bound.
     */
    public UserSearchAdapter(ArrayList user, Context context) {
        this.users = user;
        this.context = context;
        saver = new UserSaver(context);
    }

    // While more pages are pending, the extra last row is a loading indicator (type 1)
    @Override
    public int getItemViewType(int position) {
        return (position == users.size() && !done) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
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
        // Skips the trailing loading row, whose holder is not a UserFollowBlockHolder.
        if (position != users.size()) {
            final User current = users.get(position);
            final UserFollowBlockHolder userFollowBlockHolder = (UserFollowBlockHolder) holder;
            userFollowBlockHolder.name.setText(current.getUsername());
            GlideApp.with(context).asBitmap().load(current.getProfile_picture_thumb_50_url()).override(700, 300).fitCenter().into(userFollowBlockHolder.profile);
            userFollowBlockHolder.loading.setVisibility(View.GONE);
            // Search rows never offer follow or block actions, so the button and spinner are both
            // hidden to reset recycled rows.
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
    }

    /**
     * Starts the profile screen with the user as JSON under "user", then passes the same user to
     * saveUserForKey.
     */
    public void openUserProfile(User current) {
        Intent intent = new Intent(context, UsersProfile.class);
        intent.putExtra("user", current.userToJSON());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        saver.saveUserForKey(current);
    }

    /**
     * Reports whether the trailing loading row is still counted in getItemCount.
     */
    public boolean isDone() {
        return done;
    }

    public ArrayList<User> getImages() {
        return this.users;
    }

    @Override
    public int getItemCount() {
        // With 5 results and done false this returns 6, the last row being the loading indicator.
        return done ? users.size() : users.size() + 1;
    }
}
