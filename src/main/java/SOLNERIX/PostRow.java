/*
 * Binds one Post to a feed row's FeedsImageViewHolder. init fills in user info, counters and the
 * report and delete overlays, and wires the click handlers for like, dislike, comments and the
 * options menu. The caller separately loads the post image with initGIF or initJPEG. Like and
 * dislike taps update the Post and the row's views first, play a sound and then send the request
 * through Connection. Report and delete ask for confirmation and change the post's flags only
 * after the server call succeeds. Sharing reads whatever drawable the image view holds at that
 * moment.
 */
package SOLNERIX;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.Post;
import Api.User;

import Popups.PopupComments;
import Popups.PopupLogin;

import adapters.FeedsImageViewHolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanneren.docomics.R;
import com.lanneren.docomics.UsersProfile;
import com.github.bluzwong.swipeback.SwipeBackActivityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class PostRow {
    Post post;
    /**
     * Used for resources, Glide, dialogs, popups and starting activities. startUserProfile casts
     * it to Activity, so profile taps need an Activity context.
     */
    Context context;
    FeedsImageViewHolder holder;

    public PostRow(Context context, Post post, FeedsImageViewHolder holder) {
        this.context = context;
        this.post = post;
        this.holder = holder;


    }

    /**
     * Does not load the post image; that is left to initGIF or initJPEG. Each call sets the row's
     * click listeners again, so calling init on a recycled holder rebinds those listeners to this
     * post.
     */
    public void init() {
        checkIfReported();
        checkIfDeleted();
        checkIFLiked();
        checkIFDisliked();
        setUpUserInfo();
        setUpLike();
        setUpDislike();
        setUpComments();
        setUpOptionsMenu();

    }

    private void checkIfReported() {
        if (post.isReported()) {
            holder.reportOverlay.setVisibility(View.VISIBLE);
            // The empty listener makes the overlay clickable, so it consumes taps instead of
            // letting them reach the row's views beneath it.
            holder.reportOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            holder.reportOverlay.setVisibility(View.GONE);
        }
    }

    private void checkIfDeleted() {
        if (post.isDeleted()) {
            holder.deleteOverlay.setVisibility(View.VISIBLE);
            holder.deleteOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            holder.deleteOverlay.setVisibility(View.GONE);
        }
    }

    private void setUpUserInfo() {
        // Loads the 50px profile thumbnail URL with a 700x300 override and fitCenter into
        // profile_image.
        GlideApp.with(context)
                .asBitmap()
                .load(post.getUser().getProfile_picture_thumb_50_url())
                .override(700, 300)
                .fitCenter()
                .into(holder.profile_image);
        holder.date.setText(post.getTimeago());
        holder.category.setText(post.getCategory().getName());

        holder.name.setText(post.getUser().getUsername());
        // The name and the avatar both open the same profile screen.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserProfile(post.getUser());
            }
        });
        holder.profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserProfile(post.getUser());
            }
        });
    }

    private void setUpLike() {
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users change like state; others get the login popup and the post
                // stays untouched.
                User user = User.getInstance(context);
                if (user.isLoggedIn(context)) {
                    likeClicked();
                } else {
                    PopupLogin login = new PopupLogin(context, CallbackMangerCreator.getInstance());
                    login.show(new TextView(context));
                }
            }
        });
    }

    private void setUpComments() {
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the event and opens the comments popup for this post's id, anchored to the
                // comment button.
                FirebaseLogger.logEvent(context, "view_comments");
                PopupComments comments = new PopupComments(context, post.getId());
                comments.show(holder.comment);
            }
        });
        // The count comes from the Post as bound; nothing here refreshes it after comments change.
        holder.numberOfComments.setText(post.getComments() + "");
    }

    private void setUpDislike() {
        holder.dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = User.getInstance(context);

                if (user.isLoggedIn(context)) {
                    dislikeClicked();
                } else {
                    PopupLogin login = new PopupLogin(context, CallbackMangerCreator.getInstance());
                    login.show(new TextView(context));
                }
            }
        });
    }

    private void setUpOptionsMenu() {
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseLogger.logEvent(context, "comic_option_menu_opend");
                PopupMenu popup = new PopupMenu(context, v);

                MenuInflater inflater = popup.getMenuInflater();

                // The owner menu is used only when a user is logged in and their id equals the
                // post author's id. Because && short-circuits, getId is not consulted for
                // logged-out users.
                if (
                        User.getInstance(context).isLoggedIn(context) &&
                        User.getInstance(context).getId().equals(post.getUser().getId()))
                    inflater.inflate(R.menu.my_post_option_menu, popup.getMenu());
                else
                    inflater.inflate(R.menu.post_option_menu, popup.getMenu());


                // Force the popup menu to show item icons
                try {
                    // Reaches the support PopupMenu's private mPopup helper by reflection so that
                    // it can force item icons on, then shows the menu through that helper.
                    Field mFieldPopup = popup.getClass().getDeclaredField("mPopup");
                    mFieldPopup.setAccessible(true);
                    MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popup);
                    mPopup.setForceShowIcon(true);
                    mPopup.show();
                } catch (Exception e) {

                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Report and delete each only open a confirmation dialog here; the actual
                        // request is sent from the dialog's positive button.
                        if (item.getItemId() ==  R.id.report)
                            report();
                        if (item.getItemId() == R.id.share) {
                            try {
                                // The share path depends on the drawable's class: a BitmapDrawable
                                // is written out and shared as a JPEG file, a GifDrawable is
                                // shared as a link, and any other drawable shares nothing.
                                if (holder.image.getDrawable() instanceof BitmapDrawable) {
                                    FirebaseLogger.logEvent(context, "jpeg_shared");
                                    shareJPEG();
                                } else if (holder.image.getDrawable() instanceof GifDrawable) {
                                    FirebaseLogger.logEvent(context, "gif_shared");
                                    shareGIF();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (item.getItemId() == R.id.delete)
                            delete();

                        // Returning false reports every item click as not consumed.
                        return false;
                    }
                });

            }
        });

    }

    private void startUserProfile(User user) {
        FirebaseLogger.logEvent(context, "open_other_user_profile");

        Intent intent = new Intent(context, UsersProfile.class);
        // The user travels to the profile screen as a JSON string under the "user" extra.
        intent.putExtra("user", user.userToJSON());
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing profile activity in the task is brought
        // forward and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SwipeBackActivityHelper.activityBuilder((Activity) context)
                .intent(intent)
                .needParallax(true)
                .needBackgroundShadow(true)
                .startActivity();
    }

    public void report() {
        new AlertDialog.Builder(context)
                .setTitle("Report")
                .setMessage("You will be no longer able to see this post")
                .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Connection.reportPost(context, post.getId(), User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object o) {
                                // The flag is set only after the server confirms, and
                                // checkIfReported then shows the overlay. On an error or a failed
                                // connection nothing changes.
                                post.setReported(true);
                                checkIfReported();
                            }

                            @Override
                            public void onError(Object error) {

                            }

                            @Override
                            public void onInternetConnectionFailed() {

                            }
                        });
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public void delete() {
        new AlertDialog.Builder(context)
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete this post?")
                .setPositiveButton("delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Connection.deletePost(context, post.getId(), User.getInstance(context).getAccessToken(), new AsyncTaskListener() {
                            @Override
                            public void onTaskComplete(Object o) {
                                // As with report, the post is marked deleted and its overlay shown
                                // only after a successful server response.
                                post.setDeleted(true);
                                checkIfDeleted();
                            }

                            @Override
                            public void onError(Object error) {

                            }

                            @Override
                            public void onInternetConnectionFailed() {

                            }
                        });
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public void initGIF() {
        // The placeholder is built before the load starts so that it shows while the GIF
        // downloads.
        final Drawable d = getBluredDrawable();
        holder.gif.setVisibility(View.VISIBLE);
        holder.loading.setVisibility(View.VISIBLE);
        holder.gifImage.setVisibility(View.GONE);
        // Clears any listener left from a previously bound post, so that a tap during loading
        // cannot play an old GIF.
        holder.gif.setOnClickListener(null);

        GlideApp.with(context)
                .asGif()
                .load(post.getImage_url())
                .override(600, 600)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(d)
                .fitCenter()
                .into(new ImageViewTarget<GifDrawable>(holder.image) {
                    @Override
                    public void onResourceReady(final @NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        // Stops the animation so the row first shows a still frame until the user
                        // taps the play overlay.
                        resource.stop();
                        view.setImageDrawable(resource);
                        holder.loading.setVisibility(View.GONE);
                        holder.gifImage.setVisibility(View.VISIBLE);
                        holder.gif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FirebaseLogger.logEvent(context, "gif_played");
                                try {
                                    // Restarts from the first frame. If that throws, start()
                                    // resumes from wherever the drawable is.
                                    resource.startFromFirstFrame();
                                } catch (Exception e) {
                                    resource.start();
                                }
                                holder.gif.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Left empty because onResourceReady sets the drawable itself; ImageViewTarget
                    // requires this method to be present.
                    @Override
                    protected void setResource(@Nullable GifDrawable resource) {

                    }
                });
    }

    public void initJPEG() {
        Drawable d = getBluredDrawable();
        // Hides the GIF play overlay, which a recycled holder may still show from a GIF post.
        holder.gif.setVisibility(View.GONE);
        GlideApp.with(context)
                .load(post.getImage_url())
                .priority(Priority.IMMEDIATE)
                .override(600, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(d)
                .fitCenter()
                .into(holder.image);
    }

    /**
     * Wraps the bitmap returned by post.getTemp so both loaders can use it as their placeholder.
     */
    private Drawable getBluredDrawable(){
        Drawable d = new BitmapDrawable(context.getResources(), post.getTemp(context));
        return d;
    }

    private void checkIFLiked() {
        if (post.isLiked()) {
            // A liked post tints its icon with colorPrimary, and clearing the filter restores the
            // plain icon; the counter is rewritten on every call.
            holder.likeImage.setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.likeImage.setColorFilter(null);
        }
        holder.numberOfLikes.setText(post.getLikes() + "");
    }

    private void checkIFDisliked() {
        if (post.isDisliked()) {
            holder.dislikeImage.setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.dislikeImage.setColorFilter(null);
        }
        holder.numberOfdislikes.setText(post.getDislikes() + "");
    }

    /**
     * Toggles the like. On like, the local state and views change first, any dislike is removed
     * locally, a sound plays, and only Connection.likePost is sent. On unlike, the state is
     * reverted and unLikePost is sent. The request callbacks are empty, so the server's answer
     * does not change the views.
     */
    public void likeClicked() {
        User user = User.getInstance(context);
        if (!post.isLiked()) {
            likePost();
            if (post.isDisliked())
                unDisLikePost();
            // A MediaPlayer is created per tap and released when its sound ends.
            MediaPlayer mp = MediaPlayer.create(context, R.raw.like_new);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

            // The access token comes from the User singleton fetched at the start of the method.
            Connection.likePost(context, post.getId(), user.getAccessToken(), new AsyncTaskListener() {
                @Override
                public void onTaskComplete(Object o) {
                }

                @Override
                public void onError(Object error) {

                }

                @Override
                public void onInternetConnectionFailed() {

                }
            });
        } else {
            unlikePost();
            Connection.unLikePost(context, post.getId(), user.getAccessToken(), new AsyncTaskListener() {
                @Override
                public void onTaskComplete(Object o) {

                }

                @Override
                public void onError(Object error) {

                }

                @Override
                public void onInternetConnectionFailed() {

                }
            });
        }
    }

    /**
     * Mirrors likeClicked with the roles swapped. Setting a dislike also drops a like locally, but
     * only Connection.dislikePost is sent.
     */
    public void dislikeClicked() {
        User user = User.getInstance(context);
        if (!post.isDisliked()) {
            dislikePost();
            if (post.isLiked())
                unlikePost();
            // As for likes, each tap creates a MediaPlayer that frees itself when its sound ends.
            MediaPlayer mp = MediaPlayer.create(context, R.raw.dislike_new);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

            Connection.dislikePost(context, post.getId(), user.getAccessToken(), new AsyncTaskListener() {
                @Override
                public void onTaskComplete(Object o) {
                }

                @Override
                public void onError(Object error) {

                }

                @Override
                public void onInternetConnectionFailed() {

                }
            });
        } else {
            unDisLikePost();
            Connection.undisLikePost(context, post.getId(), user.getAccessToken(), new AsyncTaskListener() {
                @Override
                public void onTaskComplete(Object o) {

                }

                @Override
                public void onError(Object error) {

                }

                @Override
                public void onInternetConnectionFailed() {

                }
            });
        }

    }

    /**
     * Refreshes both the like and the dislike views, because the caller may then remove a dislike
     * and both icons must reflect the final state.
     */
    private void likePost() {
        post.setLiked(true);

        post.increseLikes();
        checkIFLiked();
        checkIFDisliked();
    }

    /**
     * The like count and icon are updated together so they stay in step.
     */
    private void unlikePost() {
        post.setLiked(false);

        post.decreseLikes();
        checkIFLiked();
    }

    private void dislikePost() {
        post.setDisliked(true);
        post.incresedisLikes();
        checkIFLiked();
        checkIFDisliked();
    }

    private void unDisLikePost() {
        post.setDisliked(false);
        post.decresedisLikes();
        checkIFDisliked();
    }

    /**
     * The caller has already checked that the drawable is a BitmapDrawable, which is what makes
     * the cast hold. The bitmap is saved as a quality-100 JPEG to a single fixed file in the app
     * cache and handed to other apps through a FileProvider content URI. Any IOException from
     * writing goes back to the caller.
     */
    public void shareJPEG() throws IOException {
        Bitmap bitmap = ((BitmapDrawable) holder.image.getDrawable()).getBitmap();
        // Save this bitmap to a file.
        File cachePath = new File(context.getCacheDir(), "images");
        cachePath.mkdirs(); // don't forget to make the directory
        FileOutputStream stream = new FileOutputStream(cachePath + "/image.jpeg"); // overwrites this image every time
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // Closing the stream flushes the JPEG to disk before its URI is handed out.
        stream.close();

        // Rebuilds the same cache file path the stream just wrote to, for use with FileProvider.
        File imagePath = new File(context.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.jpeg");
        // The authority is the package name plus ".fileprovider". It has to match a provider in
        // the manifest whose paths include the cache images folder.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Grants the receiving app temporary read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider reports the MIME type from the file extension, here image/jpeg.
            shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Get docomix : http://applink.example/comics");
            context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }

    }

    /**
     * Shares the GIF as text only: its image URL followed by the promotional line. No file is
     * written.
     */
    public void shareGIF() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, post.getImage_url() + " \nGet docomix : http://applink.example/comics");

        context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
    }


}
