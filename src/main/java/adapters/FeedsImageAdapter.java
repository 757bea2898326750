/*
 * Feeds a RecyclerView with a header row, a list of comics mixed with ad rows, and a trailing
 * loading row while more items may come. Adapter position p maps to list index p - 1 because the
 * header takes position 0. The list belongs to the caller: notifyDataSetChanged1 inserts AdRow
 * entries into it in place. It then starts startLoadingAds, which requests those ads one at a time
 * through listener callbacks and refreshes an ad's row when it loads. Binding builds a PostRow for
 * each comic and wires its image to open ImageSliderActivity at the comic's index among non-ad
 * items; getPostIndex and getPositionOfPost convert between that index and adapter positions.
 */
package adapters;

import Api.AdRow;
import Api.Post;
import Api.User;

import SOLNERIX.DensityUtil;
import SOLNERIX.FirebaseLogger;
import SOLNERIX.GlideApp;
import SOLNERIX.PostRow;
import SOLNERIX.ProfileRow;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanneren.docomics.HomeActivity;
import com.lanneren.docomics.ImageSliderActivity;
import com.lanneren.docomics.R;
import com.lanneren.docomics.UsersProfile;
import com.github.bluzwong.swipeback.SwipeBackActivityHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class FeedsImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = FeedsImageAdapter.class.getSimpleName();
    /**
     * Stride between ad rows in the list: with ads at indices 2, 7, 12, each ad is followed by
     * four other items.
     */
    public static final int ITEM_PER_ITEMS = 5;
    /**
     * Static, so the value computed in notifyDataSetChanged1 is shared by every adapter instance;
     * it is overwritten there with the screen width in dp, which makes the ads square.
     */
    private static int NATIVE_EXPRESS_AD_HEIGHT = 300;
    public static final String ADS_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final int TYPE_PROFILE = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_LOADING = 3;
    public static final int TYPE_AD = 4;
    /**
     * Mixed list of Post and AdRow objects, held by reference, so ad rows inserted here also
     * appear in the caller's list; list index i is shown at adapter position i + 1.
     */
    ArrayList<Object> images;
    Context context;
    /**
     * Passed to the slider as the "id" extra on each image click.
     */
    String id;
    /**
     * True once no more items will arrive; it removes the trailing loading row from getItemCount.
     */
    boolean done;
    /**
     * Bound into the header only when non-null.
     */
    User user;

    /**
     * Next list index the ad loader will examine; it only moves forward, so a later
     * notifyDataSetChanged1 resumes after the ads already handled.
     */
    public int LAST_LOADED_AD_INDEX = 0;


    public FeedsImageAdapter(ArrayList images, String id, Context context) {
        this.images = images;
        this.context = context;
        done = false;
        this.id = id;
    }
    /**
     * Takes the id from the user, so user must not be null here.
     */
    public FeedsImageAdapter(ArrayList images, Context context, User user) {
        this.images = images;
        this.context = context;
        done = false;
        this.user = user;
        id = user.getId();
    }

    /**
     * Changes the item count; the caller still has to notify the adapter for the loading row to go
     * away.
     */
    public void setDone(boolean done) {
        this.done = done;
    }

    /** The comic at this adapter position counted among the comics alone, as the slider lists them. */
    public int getPostIndex(int position) {
        // Counts non-ad items in list indices 0 to position - 2, which are the rows before this
        // one. Example: list [post, post, ad, post] at position 4 (index 3): indices 0 to 2 hold
        // two posts, so the result is 2.
        int index = 0;
        for (int i = 0; i < position - 1; i++) {
            if (!(images.get(i) instanceof AdRow)) {
                index++;
            }
        }
        return index;
    }

    /** The adapter position of the comic that the slider shows at this index. */
    public int getPositionOfPost(int postIndex) {
        // Counts postIndex down once per non-ad item, and the item reached at zero is returned as
        // adapter position i + 1. Example: with [post, post, ad, post], postIndex 2 returns 4. If
        // postIndex is past the last comic, images.size() is returned.
        for (int i = 0; i < images.size(); i++) {
            if (!(images.get(i) instanceof AdRow) && postIndex-- == 0) {
                return i + 1;
            }
        }
        return images.size();
    }

    // Position 0 is the profile header, so list items are offset by one
    @Override
    public int getItemViewType(int position) {
        // Position 3 is an ad once notifyDataSetChanged1 has inserted the first ad row at index 2.
        if (position == 0)
            return TYPE_PROFILE;
        else if (position == 3 && images.size() > 2 && images.get(2) instanceof AdRow)
            return TYPE_AD;
        else if (position == images.size() + 1)
            return TYPE_LOADING;
        else {
            // Positions between the header and the loading row map to list index position - 1.
            if(images.get(position-1) instanceof AdRow)
                return  TYPE_AD;
            else
                return TYPE_POST;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_POST) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_row_item, parent, false);
            FeedsImageViewHolder rcv = new FeedsImageViewHolder(layoutView);
            holder=  rcv;
        } else if (viewType == TYPE_LOADING) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
            holder = new LoadingViewHolder(layoutView);
        } else if (viewType == TYPE_AD) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_row, parent, false);
            holder= new AdViewHolder(layoutView);
        } else  {

            // Header row: outside HomeActivity it is always the profile row, padded to sit below
            // the action bar.
            int actionbarHeight = DensityUtil.getActionbarHeight(context) ;
            // Inside HomeActivity the header is a profile row only while a fragment tagged
            // "PROFILE" is visible. Otherwise, a blank card twice the action bar height reserves
            // the top space. The choice is made when the holder is created, not when it is bound.
            if(context instanceof HomeActivity) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank_card, parent, false);
                Fragment profileFragment = ((AppCompatActivity) context).getSupportFragmentManager()
                        .findFragmentByTag("PROFILE");

                if(profileFragment!=null && profileFragment.isVisible()) {
                    layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false);
                    layoutView.setPadding(0,actionbarHeight,0,0);
                    ProfileViewHolder profileViewHolder = new ProfileViewHolder(layoutView);
                    holder =profileViewHolder;
                } else
                {
                    // This works because inflating with a parent and attachToRoot false still
                    // gives the view layout params from that parent.
                    layoutView.getLayoutParams().height  = actionbarHeight*2 ;
                    EmptyViewHolder emptyViewHolder = new EmptyViewHolder(layoutView);
                    holder = emptyViewHolder;
                }
            } else {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false);
                layoutView.setPadding(0,actionbarHeight,0,0);
                ProfileViewHolder profileViewHolder = new ProfileViewHolder(layoutView);
                holder =  profileViewHolder;
            }

        } return holder;

    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        Log.i(TAG, position - 1 + " ");

        // The header is filled only when it is a ProfileViewHolder and a user is set, so the blank
        // card gets nothing; every other row except the loading row is bound in the next branch.
        if (position == 0 && viewHolder instanceof ProfileViewHolder && user != null) {
            new ProfileRow(context, (ProfileViewHolder) viewHolder,this, user).init();
        } else if (position != 0 && (position != images.size() + 1 || done)) {
            if(viewHolder instanceof AdViewHolder) {
                Log.v(TAG, (position-1)+" of ad");
                AdRow ad = (AdRow) images.get(position - 1) ;
                AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
                // A loaded ad's view is moved into this card. The card is emptied first and the ad
                // view is detached from any earlier card, because an Android view can have only
                // one parent and addView would otherwise throw.
                if(ad.loaded) {
                    System.currentTimeMillis();
                    adViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    System.currentTimeMillis();
                    NativeExpressAdView adView = ad.nativeAppInstallAdView;
                    System.currentTimeMillis();
                    ViewGroup adCardView = (ViewGroup) viewHolder.itemView;
                    System.currentTimeMillis();
                    if (adCardView.getChildCount() > 0) {
                        adCardView.removeAllViews();
                    }
                    System.currentTimeMillis();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    System.currentTimeMillis();
                    adCardView.addView(adView);
                    System.currentTimeMillis();
                } else {
                    // An ad that has not loaded, or has failed all attempts, collapses its row to
                    // zero height and stays in the list.
                    adViewHolder.itemView.getLayoutParams().height = 0;
                }

            } else {
                Log.v(TAG, (position-1)+" of post");
                FeedsImageViewHolder holder = (FeedsImageViewHolder) viewHolder;
                // Non-ad rows are cast to Post, so the list must hold only Post and AdRow objects.
                Post current = (Post) images.get(position - 1);
                PostRow postRow = new PostRow(context, current, holder);
                postRow.init();
                try {
                    // GIF posts and all other posts differ only in the loader used and the logged
                    // event name; both open the slider at this comic's place among the comics.
                    if (current.getType().toLowerCase().equals("gif")) {
                        postRow.initGIF();
                        holder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                FirebaseLogger.logEvent(context, "gif_image_clicked");
                                Intent intent = new Intent(context, ImageSliderActivity.class);
                                // position is the value captured at bind time; getPostIndex turns
                                // it into the comic's index among non-ad items, which is the index
                                // the slider uses.
                                intent.putExtra("index", getPostIndex(position));
                                intent.putExtra("id", FeedsImageAdapter.this.id);
                                // Scene transitions need API 21 and an Activity context; older
                                // devices start the slider without the animation.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle();

                                    context.startActivity(intent, bundle);
                                } else {
                                    context.startActivity(intent);
                                }
                            }
                        });

                    } else {
                        postRow.initJPEG();
                        holder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                FirebaseLogger.logEvent(context, "jpeg_image_clicked");
                                Intent intent = new Intent(context, ImageSliderActivity.class);
                                intent.putExtra("index", getPostIndex(position));
                                intent.putExtra("id", FeedsImageAdapter.this.id);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle();

                                    context.startActivity(intent, bundle);
                                } else {
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                } catch (Exception ignore) {
                }
                Log.i(TAG, "done pos" + (position - 1));
            }


        }

    }


    public void notifyDataSetChanged1() {
        if (images.size() >= 3) {
            // Ad size is in dp: screen width in pixels divided by density. Example: 1080 px at
            // density 3.0 gives a 360 by 360 dp ad, since the height is set to the same value.
            int width = DensityUtil.getWindowSize((Activity) context).x;

            // Insert an ad row every ITEM_PER_ITEMS items, starting at index 2
            for (int i = 2; i < images.size(); i += ITEM_PER_ITEMS ) {
                float scale = ((Activity) context).getResources().getDisplayMetrics().density;
                // The list grows with each insert, so the stride walks the new indices. Example:
                // 10 posts get an ad at 2 (size 11), then at 7 (size 12), and the loop stops at
                // 12. An index that already holds an AdRow is skipped, so ads already in place are
                // not duplicated.
                if(!(images.get(i) instanceof AdRow)) {
                    AdRow ad = new AdRow();
                    ad.nativeAppInstallAdView = new NativeExpressAdView(context);
                    NATIVE_EXPRESS_AD_HEIGHT = (int) (width / scale);
                    AdSize adSize = new AdSize((int) (width / scale), NATIVE_EXPRESS_AD_HEIGHT);
                    ad.nativeAppInstallAdView.setAdSize(adSize);
                    ad.nativeAppInstallAdView.setAdUnitId(ADS_ID);
                    images.add(i, ad);
                }
            }
            Log.i(TAG, System.currentTimeMillis() + " ");
            // Loading starts from LAST_LOADED_AD_INDEX rather than zero, so ads already handled
            // are not requested again.
            startLoadingAds(LAST_LOADED_AD_INDEX, 0);
            Log.i(TAG, System.currentTimeMillis() + " ");

        }
        // Runs even with fewer than three items so the list still refreshes.
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof FeedsImageViewHolder) {
            try {
                // Clearing the Glide request cancels any pending load into the reused image view
                // and releases its image, so an old comic does not show up in a rebound row.
                GlideApp.with(context).clear(((FeedsImageViewHolder) holder).image);
            } catch (Exception ignore) {
            }
        }
    }


    // Loads ads one after another, retrying a failed ad up to three times before moving on
    public void startLoadingAds(final int i, final int numOfRetry) {
        // Non-ad indices are skipped at once, while each ad index waits for its listener before
        // the chain moves on, so a chain has one ad request in flight at a time.
        if (i < images.size()) {
            if(images.get(i) instanceof AdRow) {
                final AdRow ad = (AdRow) images.get(i);
                AdRequest request = new AdRequest.Builder().addTestDevice("1BE1D7BA13AECE5E9CDEEB906060ABC1").addTestDevice("F8C564D640C7C7D32AD0367F9C429BB8").build();
                ad.nativeAppInstallAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Adapter position is list index + 1; the next index is then recorded and
                        // the chain continues.
                        ad.loaded = true;
                        notifyItemChanged(i + 1);
                        LAST_LOADED_AD_INDEX = i + 1;
                        startLoadingAds(LAST_LOADED_AD_INDEX, 0);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.i(TAG, "failed to load ad " + i + " retrial number "+ numOfRetry);
                        // numOfRetry counts earlier failures at this index, so the fourth failure
                        // (num 4) ends the attempts: the first try plus three retries.
                        int num = numOfRetry + 1;
                        if (num == 4) {
                            ad.loaded = false;
                            // Within a single chain, LAST_LOADED_AD_INDEX still equals i here
                            // because retries leave it untouched. This refreshes the failed ad's
                            // own row, which then binds at zero height.
                            notifyItemChanged(LAST_LOADED_AD_INDEX + 1);
                            Log.i(TAG, "failed to load ad" + i + " notify the " + LAST_LOADED_AD_INDEX + "th item");
                            LAST_LOADED_AD_INDEX = i + 1;
                            startLoadingAds(LAST_LOADED_AD_INDEX, 0);
                        } else {
                            startLoadingAds(i, num);
                        }
                    }


                });
                ad.nativeAppInstallAdView.loadAd(request);
            } else {
                LAST_LOADED_AD_INDEX = i + 1;
                startLoadingAds(LAST_LOADED_AD_INDEX, 0);
            }

        }
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    @Override
    public int getItemCount() {
        // One header row plus the items, plus a loading row while more may come. Example: 10 items
        // give 12 rows, or 11 once done.
        return done ? images.size() + 1 : images.size() + 2;
    }

    /**
     * Sends the user as JSON to UsersProfile with FLAG_ACTIVITY_CLEAR_TOP and launches it through
     * the swipe-back helper with parallax and shadow; context must be an Activity.
     */
    private void startUserProfile(User user) {
        FirebaseLogger.logEvent(context, "open_other_user_profile");
        Intent intent = new Intent(context, UsersProfile.class);
        intent.putExtra("user", user.userToJSON());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SwipeBackActivityHelper.activityBuilder((Activity) context)
                .intent(intent)
                .needParallax(true)
                .needBackgroundShadow(true)
                .startActivity();
    }


}
