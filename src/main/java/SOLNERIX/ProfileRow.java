/*
 * Binds one User onto a ProfileViewHolder for a profile header. It loads the picture, fills the
 * post, follower and following counts and the name, and wires taps that open the enlarged picture,
 * the follower or following lists, or a menu leading to the blocked list. The follow button works
 * as a small state machine: each state setter restyles the button and installs the click handler
 * that matches it. Network callbacks then move the button between states and update both the
 * shared user object and the visible follower count. No taps do anything until init runs, since
 * init installs every listener.
 */
package SOLNERIX;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;

import adapters.FeedsImageAdapter;
import adapters.ProfileViewHolder;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lanneren.docomics.ProfileImageActivity;
import com.lanneren.docomics.ProfilePageActivity;
import com.lanneren.docomics.R;
import com.lanneren.docomics.UserFollowBlockActivity;

public class ProfileRow {

    public static final String TAG=ProfileRow.class.getSimpleName();
    Context context;
    ProfileViewHolder holder;
    /**
     * The profile being shown. The follow and unfollow callbacks change its following flag and
     * follower count in place, so later reads agree with what the screen shows.
     */
    User user;


    FeedsImageAdapter feedsImageAdapter;

    public ProfileRow(Context context,ProfileViewHolder holder,FeedsImageAdapter feedsImageAdapter,User user) {
        this.context=context;
        this.holder=holder;
        this.user=user;
        this.feedsImageAdapter=feedsImageAdapter;
    }





    public void init(){
        // Loads the thumbnail URL as a bitmap scaled to fit inside 700 by 300 pixels while keeping
        // its aspect ratio.
        GlideApp.with(context).asBitmap().load(user.getProfile_picture_thumb_url()).override(700,300).fitCenter().into(holder.profile_image);

        holder.profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseLogger.logEvent(context,"click_other_user_profile");
                Intent i = new Intent(context, ProfileImageActivity.class);
                i.putExtra("link", user.getProfile_picture_thumb_url());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Casts context to Activity, so the row must be built with an Activity
                    // context. The name "profile" links this image to the view with the same
                    // transition name in the screen being opened.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(((Activity)context), holder.profile_image, "profile");
                    context.startActivity(i, options.toBundle());
                }
                else {
                    context.startActivity(i);
                }
            }
        });


        holder.arrow.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupBlockList(holder.arrow);
            }
        });
        // Runs before the count texts are written. It reads only the user fields, not the text
        // views.
        detrmineButtonState();

        // When the follower count is null, the text keeps its old value and the frame gets no
        // listener. detrmineButtonState hides the follow button in this same case.
        if(user.getFollowers()!=null) {
            holder.followers.setText(user.getFollowers());

            holder.followers_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i=new Intent(context, UserFollowBlockActivity.class);
                    // list type: followers
                    i.putExtra("type",3);
                    // The list screen gets the profile as the JSON produced by userToJSON.
                    i.putExtra("user", user.userToJSON());
                    context.startActivity(i);
                }
            });
        }

        if(user.getFollowing()!=null) {
            holder.following.setText(user.getFollowing());

            holder.following_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i=new Intent(context, UserFollowBlockActivity.class);
                    // list type: following
                    i.putExtra("type",2);
                    i.putExtra("user", user.userToJSON());
                    context.startActivity(i);
                }
            });
        }

       if(user.getPosts()!=null) {
            holder.posts.setText(user.getPosts());
        }


        if(user.getFull_name()!=null)
            holder.name.setText(user.getFull_name());

    }

    /**
     * Picks the follow button's look and action from the user fields. The button is hidden if the
     * follower count is null. It shows Edit Profile, with the menu arrow, if the id matches the
     * signed-in user from User.getInstance. Otherwise it shows Following, Follow Back or Follow,
     * checked in that order, so a mutual follow shows Following.
     */
    public void detrmineButtonState() {
        Button follow=holder.follow;

        if (user.getFollowers() == null)
            follow.setVisibility(View.GONE);
        else {
            follow.setVisibility(View.VISIBLE);

            // equals is called on user.getId(), so that id must not be null.
            if (user.getId().equals(User.getInstance(context).getId())) {
                setButtonEditProfile(follow);
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);

                if(user.is_following()){
                    setButtonStateFollowing();
                }else if(user.is_follower()){
                    setButtonStateFollowBack();
                }else{
                    setButtonStateFollow();
                }

            }

        }
    }

    /**
     * Only the arrow opens this menu, and detrmineButtonState shows the arrow only on the
     * signed-in user's own profile. That is why the intent carries no user extra. Every item click
     * returns true, which marks it as handled, including items other than the blocked list.
     */
    public void showPopupBlockList(View v){
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_block, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_blocked_list) {

                    Intent i = new Intent(context, UserFollowBlockActivity.class);
                    // list type: blocked users
                    i.putExtra("type", 1);
                    context.startActivity(i);
                }

                return true;
            }
        });
    }



    private void setButtonStateFollowing() {
        // On Lollipop and newer, the existing background drawable is tinted and keeps its shape.
        // Older versions replace it with a flat primary color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.follow.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
        else
            holder.follow.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        holder.follow.setText("Following");
        holder.follow.setTextColor(context.getResources().getColor(R.color.white));


        // Replacing the listener keeps the label and the action in step: tapping Following opens
        // the unfollow dialog.
        setButtonClickUnFollow();
    }

    /**
     * Shown when the other user follows the viewer but is not followed back. Tapping it sends the
     * same follow request as Follow.
     */
    private void setButtonStateFollowBack() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.follow.getBackground().setColorFilter(context.getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        else
            holder.follow.setBackground(context.getResources().getDrawable(android.R.drawable.btn_default));

        holder.follow.setText("Follow Back");
        holder.follow.setTextColor(context.getResources().getColor(R.color.dark));


        setButtonClickFollow();
    }

    private void setButtonStateFollow() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.follow.getBackground().setColorFilter(context.getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        else
            holder.follow.setBackground(context.getResources().getDrawable(android.R.drawable.btn_default));

        holder.follow.setText("Follow");
        holder.follow.setTextColor(context.getResources().getColor(R.color.dark));


        setButtonClickFollow();
    }



    /**
     * Takes the button as a parameter but tints holder.follow. detrmineButtonState passes
     * holder.follow, so both are the same view.
     */
    private void setButtonEditProfile(Button follow) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.follow.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
        else
            holder.follow.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

        follow.setText("Edit Profile");
        follow.setTextColor(context.getResources().getColor(R.color.white));

        setButtonClickEditProfile(follow);
    }

    private void setButtonClickFollow() {
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Hiding the button and showing the loading view while the request is pending
                // keeps the button from being tapped again.
                holder.follow.setVisibility(View.GONE);
                holder.loading.setVisibility(View.VISIBLE);
                // Sends the target user's id together with the signed-in user's access token.
                Connection.followUser(context,user.getId(),User.getInstance(context).getAccessToken(),new AsyncTaskListener(){
                    @Override
                    public void onTaskComplete(Object o) {
                        holder.follow.setVisibility(View.VISIBLE);
                        holder.loading.setVisibility(View.GONE);
                        setButtonStateFollowing();
                        user.increseFollowers();
                        user.setIs_following(true);
                        // The follower text is rewritten from the count held in user after
                        // increseFollowers, so the text and the model agree.
                        holder.followers.setText(""+user.getFollowers());


                    }

                    // On failure the button comes back and the loading indicator hides, and the
                    // old label and handler remain.
                    @Override
                    public void onError(Object o) {
                        holder.follow.setVisibility(View.VISIBLE);
                        holder.loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onInternetConnectionFailed() {
                        // A connection failure is handled exactly like onError.
                        holder.follow.setVisibility(View.VISIBLE);
                        holder.loading.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void setButtonClickEditProfile(Button follow) {
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(context, ProfilePageActivity.class);
                context.startActivity(i);


            }
        });
    }

    private void setButtonClickUnFollow() {
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation, showing the username, before any request is sent.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Unfollow "+user.getUsername())
                        .setPositiveButton("UnFollow", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                holder.follow.setVisibility(View.GONE);
                                holder.loading.setVisibility(View.VISIBLE);

                                Connection.unfollowUser(context, user.getId(), User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                                    @Override
                                    public void onTaskComplete(Object o) {
                                        holder.follow.setVisibility(View.VISIBLE);
                                        holder.loading.setVisibility(View.GONE);
                                        // On success the label becomes Follow. The count is then
                                        // reread from user after descreseFollwers.
                                        setButtonStateFollow();
                                        user.setIs_following(false);
                                        user.descreseFollwers();
                                        holder.followers.setText(""+user.getFollowers());

                                    }

                                    @Override
                                    public void onError(Object o) {
                                        holder.follow.setVisibility(View.VISIBLE);
                                        holder.loading.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onInternetConnectionFailed() {
                                        holder.follow.setVisibility(View.VISIBLE);
                                        holder.loading.setVisibility(View.GONE);
                                    }
                                });
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Does nothing beyond the dialog closing itself.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .show();



            }
        });
    }


}
