/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a bottom bar that swap fragments
 * in and out of a single container. setSelection drives the bottom bar through the shared selected
 * field, animating icons and replacing the container with the tabs or profile fragment. Drawer
 * items either replace the container with a static page or act (logout, feedback, rating), then
 * set selected to -1 so a later bottom-bar tap is never skipped. The User singleton's login state
 * decides the drawer header, the drawer menu and whether the profile opens or a login popup
 * appears. onCreate must call initFragmanet and initUIComp before setSelection and prepareNavMenu,
 * because those read the fragments and views that the first two assign.
 */
package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;

import SOLNERIX.CallbackMangerCreator;
import SOLNERIX.FirebaseLogger;
import SOLNERIX.GlideApp;
import SOLNERIX.MyAnimationHelper;
import SOLNERIX.ProgressBarClass;

import Popups.PopupEmailVerification;
import Popups.PopupLogin;

import Views.FileManger;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.concurrent.Callable;

/**
 * The only fragment callback implemented here is onFragmentInteraction(Uri) near the end, which
 * ignores its argument.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BasePostFragment.OnFragmentInteractionListener,
        FeedsFragment.OnFragmentInteractionListener,
        AboutusFragment.OnFragmentInteractionListener, PrivacyPolicyFragment.OnFragmentInteractionListener,
        TermsandConditionFragment.OnFragmentInteractionListener, TabsFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener, NewFragment.OnFragmentInteractionListener,
        FeaturedFragment.OnFragmentInteractionListener, ProfilePostsFragment.OnFragmentInteractionListener {
    public static final String TAG = HomeActivity.class.getSimpleName();
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    /**
     * Created once in initFragmanet and reused by every replace call, so switching back to a tab
     * or page shows the same fragment instance again.
     */
    Fragment profileFragment, tabsFragment, aboutus, privacypolicy, termsAndCondeitions;
    TextView login, profileText, moreText, explore;
    ImageView home, profile, more;
    FrameLayout homeView, profileView, moreView;
    LinearLayout linearLayout1, linearLayout2;
    ImageButton plus;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    DrawerLayout drawer;
    NavigationView navigationView;
    LinearLayout loginAppearView, notLoginAppearView;
    ImageButton view;
    //drawer views
    TextView name, email;
    ImageView profileImage;
    /**
     * Holds the current bottom selection and is compared with EXPLORE and PROFILE in setSelection;
     * drawer actions set it to -1.
     */
    int selected = 0;//0=not selected 1=home 2=profile 3=more -1=drawer item
    /**
     * Last drawer menu id tapped; setSelection unchecks it. Until a drawer item is tapped it is 0,
     * findItem returns null for it, and the resulting NullPointerException is caught in
     * setSelection.
     */
    int selectedItem;
    public static final int EXPLORE = 1;
    public static final int PROFILE = 2;
    public static final int MORE = 3;
    CallbackManager callbackManager;
    /**
     * Watches the Facebook access token for the lifetime of the activity.
     */
    AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            // A null token means the Facebook login ended, for example through LoginManager.logOut
            // in the logout callback below. The app's own session is cleared to match.
            if (currentAccessToken == null) {
                User.getInstance(HomeActivity.this).clearSession(HomeActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Fragments and views must exist before setSelection replaces the container and animates
        // the bottom icons.
        initFragmanet();
        initUIComp();

        // selected starts at 0, so this always passes the selected != i check and shows the tabs
        // fragment.
        setSelection(EXPLORE);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);


        // Depends on navigationView and the header views assigned in initUIComp.
        prepareNavMenu();


        navigationView.setNavigationItemSelectedListener(this);
    }

    public void initFragmanet() {
        fragmentManager = getSupportFragmentManager();
        tabsFragment = new TabsFragment();
        aboutus = new AboutusFragment();
        privacypolicy = new PrivacyPolicyFragment();
        termsAndCondeitions = new TermsandConditionFragment();
        profileFragment = new ProfileFragment();
    }


    /**
     * Passes the centre of the plus button in screen pixels to the editor, with a fromhome flag.
     * For a 120x120 button whose top-left corner is at (900, 1700), cx = 900 + 60 = 960 and cy =
     * 1700 + 60 = 1760.
     */
    public void openEditor() {
        int[] location = new int[2];
        plus.getLocationOnScreen(location);
        Intent i = new Intent(HomeActivity.this, MainActivity.class);
        i.putExtra("fromhome", true);


        i.putExtra("cx", location[0] + plus.getWidth() / 2);
        i.putExtra("cy", location[1] + plus.getHeight() / 2);

        startActivity(i);
    }

    /**
     * Rebuilds the drawer for the current login state; it runs on every drawer slide, so a login
     * or logout made elsewhere shows the next time the drawer opens.
     */
    public void prepareNavMenu() {
        Menu menu = navigationView.getMenu();
        // These items trigger actions rather than pages, so they are unchecked every time the
        // drawer is prepared.
        menu.findItem(R.id.verfiyemail).setChecked(false);
        menu.findItem(R.id.feedback).setChecked(false);
        menu.findItem(R.id.rate).setChecked(false);
        if (User.getInstance(this).isLoggedIn(this)) {
            User user = User.getInstance(this);
            // The verify-email entry is shown only to a logged-in user who is not yet verified.
            if (user.isVerfied(this))
                menu.findItem(R.id.verfiyemail).setVisible(false);
            else menu.findItem(R.id.verfiyemail).setVisible(true);
            loginAppearView.setVisibility(View.VISIBLE);
            notLoginAppearView.setVisibility(View.GONE);
            GlideApp.with(this).load(user.getProfile_picture_thumb_url())
                    .override(600, 200).priority(Priority.IMMEDIATE).fitCenter().into(profileImage);
            name.setText(user.getFull_name());
            email.setText(user.getEmail());

            menu.findItem(R.id.logout).setVisible(true);
        } else {
            menu.findItem(R.id.verfiyemail).setVisible(false);
            menu.findItem(R.id.logout).setVisible(false);
            loginAppearView.setVisibility(View.GONE);
            notLoginAppearView.setVisibility(View.VISIBLE);
            // The header itself also has a click listener from initUIComp; this one on the
            // not-logged-in view opens PROFILE, which shows the login popup when no user is logged
            // in.
            notLoginAppearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(PROFILE);
                    drawer.closeDrawers();
                }
            });
        }
    }

    /**
     * Back closes an open drawer first. From the profile or a drawer page (selected is 2 or -1) it
     * returns to explore, and only from explore does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else if (selected == EXPLORE)
            super.onBackPressed();
        else setSelection(EXPLORE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The search action uses an ImageButton action view, tinted white with SRC_ATOP on a
        // transparent background. That button is kept in view because onOptionsItemSelected reuses
        // it as the shared element.
        view = (ImageButton) menu.findItem(R.id.action_filter_search).getActionView();
        view.setImageResource(R.drawable.ic_search);
        view.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, UserSearchActivity.class);

                // makeSceneTransitionAnimation exists only from Lollipop on; older devices start
                // the search screen without the shared "test" transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(HomeActivity.this, v, "test");
                    startActivity(intent, options.toBundle());
                } else startActivity(intent);
            }
        });


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag;
        // This path matches the action view's click listener. It relies on view having been set in
        // onCreateOptionsMenu.
        if (item.getItemId() == R.id.action_filter_search) {
            Intent intent = new Intent(HomeActivity.this, UserSearchActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(HomeActivity.this, view, "test");
                startActivity(intent, options.toBundle());
            } else startActivity(intent);
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        selectedItem = item.getItemId();
        int id = item.getItemId();
        if (id == R.id.logout) {
            drawer.closeDrawers();
            // The progress bar is dismissed in all three listener callbacks. On error or a failed
            // connection, only the progress bar is dismissed and the session stays.
            ProgressBarClass.showProgresBar(HomeActivity.this);
            Connection.logout(this, User.getInstance(this).getAccessToken(), new AsyncTaskListener() {
                @Override
                public void onTaskComplete(Object result) {
                    ProgressBarClass.dismiss();
                    // When a Facebook token exists, LoginManager.logOut nulls it and tokenTracker
                    // clears the session. Otherwise the session is cleared here directly, so both
                    // paths end logged out.
                    if (AccessToken.getCurrentAccessToken() != null)
                        LoginManager.getInstance().logOut();
                    else
                        User.getInstance(HomeActivity.this).clearSession(HomeActivity.this);
                    // Broadcasts the "intent.action.login" action so that other components can
                    // react to the change in login state.
                    sendBroadcast(new Intent("intent.action.login"));
                    FirebaseLogger.logEvent(HomeActivity.this, "logout");
                    // The callback arrives after the selected = -1 assignment below has run, so
                    // this call passes the selected != i check and reloads the tabs fragment.
                    setSelection(EXPLORE);
                }

                @Override
                public void onError(Object error) {
                    ProgressBarClass.dismiss();
                }

                @Override
                public void onInternetConnectionFailed() {
                    ProgressBarClass.dismiss();
                }
            });

        } else if (id == R.id.verfiyemail) {
            PopupEmailVerification emailVerification = new PopupEmailVerification(this);
            emailVerification.show(new TextView(this));

        } else if (id == R.id.aboutus) {
            // Drawer pages replace the container directly, bypassing setSelection. For that reason
            // the title is set here, and the bottom icon is lowered below.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, aboutus).commit();
            getSupportActionBar().setTitle("About Us");
            FirebaseLogger.logEvent(this, "aboutus");
        } else if (id == R.id.privecy) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, privacypolicy).commit();
            getSupportActionBar().setTitle("Privacy Policy");
            FirebaseLogger.logEvent(this, "privacy_policy");
        } else if (id == R.id.terms) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, termsAndCondeitions).commit();
            getSupportActionBar().setTitle("Terms and Conditions");
            FirebaseLogger.logEvent(this, "terms");

        }
        else if(id==R.id.feedback)
        {

            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps. If no app can
            // handle it, the ActivityNotFoundException is swallowed and nothing happens.
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse("mailto:info@comicapp.example"));
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
            }
        }
        else if(id==R.id.rate) {
            // Tries the store app through the market scheme first and falls back to the web store
            // page if no app handles that URI. The flags open the store in its own task and keep
            // it out of this activity's back stack.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        }

        // Every drawer item, including logout and the popups, lowers the bottom icon. When
        // selected is anything other than PROFILE (including -1 from an earlier drawer tap), the
        // explore icon is the one lowered.
        if (selected == PROFILE)
            deAnimateView(profile, profileText);
        else deAnimateView(home, explore);

        // A drawer page should not open with the bars hidden by an earlier scroll, so they are
        // slid back in.
        if (appBarLayout.getVisibility() == View.GONE)
            animateShowOnScrollUp();

        // With -1 here, the next setSelection(EXPLORE) or setSelection(PROFILE) always differs
        // from selected and runs in full.
        selected = -1;

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void initUIComp() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        explore = (TextView) findViewById(R.id.explore);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        homeView = (FrameLayout) findViewById(R.id.home_view);
        profileView = (FrameLayout) findViewById(R.id.profile_view);

        home = (ImageView) findViewById(R.id.home);
        profileText = (TextView) findViewById(R.id.profile_text);
        profile = (ImageView) findViewById(R.id.profile_image);
        more = (ImageView) findViewById(R.id.menu);

        linearLayout1 = (LinearLayout) findViewById(R.id.bottom_layout);
        linearLayout2 = (LinearLayout) findViewById(R.id.bottom_layout_b);

        plus = (ImageButton) findViewById(R.id.plus);


        // Bottom-bar taps go through setSelection, which ignores a tap on the item that is already
        // selected.
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelection(EXPLORE);
            }
        });
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseLogger.logEvent(HomeActivity.this, "my_profile_opened");
                setSelection(PROFILE);
            }
        });


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState below brings the
        // icon into line with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        // onDrawerSlide fires repeatedly while the drawer moves, so prepareNavMenu runs many times
        // per opening, including the Glide image load.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                prepareNavMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerLayout = navigationView.getHeaderView(0);
        // A header tap opens the profile when a user is logged in and shows the login popup
        // otherwise. Either way the drawer closes.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance(HomeActivity.this).isLoggedIn(HomeActivity.this))
                    setSelection(PROFILE);
                else {
                    PopupLogin popupLogin = new PopupLogin(HomeActivity.this);
                    popupLogin.show(new TextView(HomeActivity.this));
                }
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        loginAppearView = (LinearLayout) headerLayout.findViewById(R.id.login_view);
        notLoginAppearView = (LinearLayout) headerLayout.findViewById(R.id.not_login_view);
        name = (TextView) headerLayout.findViewById(R.id.name);
        email = (TextView) headerLayout.findViewById(R.id.email);
        profileImage = (ImageView) headerLayout.findViewById(R.id.profile_image);

    }

    /**
     * Slides both bottom layouts and the app bar out using MyAnimationHelper. Each Callable passed
     * to it sets its view to GONE, which onNavigationItemSelected checks on appBarLayout to decide
     * whether to show the bars again.
     */
    public void animateHideOnScrollDown() {

        MyAnimationHelper.Animate(HomeActivity.this, R.anim.hide_bottombar, linearLayout1, new Callable() {
            @Override
            public Object call() throws Exception {
                linearLayout1.setVisibility(View.GONE);
                Log.v("TAG", "lin");

                return null;
            }
        });
        MyAnimationHelper.Animate(HomeActivity.this, R.anim.hide_bottombar, linearLayout2, new Callable() {
            @Override
            public Object call() throws Exception {
                linearLayout2.setVisibility(View.GONE);
                Log.v("TAG", "lin2");

                return null;
            }
        });


        MyAnimationHelper.Animate(HomeActivity.this, R.anim.hide_toolbar, appBarLayout, new Callable() {
            @Override
            public Object call() throws Exception {
                appBarLayout.setVisibility(View.GONE);


                return null;
            }
        });

        // Any exception from the tabs fragment is ignored, so the bars still hide even if that
        // call fails.
        try {
            ((TabsFragment) tabsFragment).animateView();
        } catch (Exception e) {
        }


    }

    /**
     * Mirror of animateHideOnScrollDown: the show animations run and each Callable sets its view
     * back to VISIBLE, then the tabs fragment is told to reverse its own animation.
     */
    public void animateShowOnScrollUp() {
        MyAnimationHelper.Animate(HomeActivity.this, R.anim.show_bottombar, linearLayout1, new Callable() {
            @Override
            public Object call() throws Exception {
                linearLayout1.setVisibility(View.VISIBLE);

                return null;
            }
        });
        MyAnimationHelper.Animate(HomeActivity.this, R.anim.show_bottombar, linearLayout2, new Callable() {
            @Override
            public Object call() throws Exception {
                linearLayout2.setVisibility(View.VISIBLE);

                return null;
            }
        });

        MyAnimationHelper.Animate(HomeActivity.this, R.anim.show_toolbar, appBarLayout, new Callable() {
            @Override
            public Object call() throws Exception {
                appBarLayout.setVisibility(View.VISIBLE);


                return null;
            }
        });

        try {
            ((TabsFragment) tabsFragment).deanimateView();
        } catch (Exception e) {
        }

    }


    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every return to this screen, so the plus button reflects whether a project now
        // exists after visiting the editor or the projects list.
        determaineStateOfPlusButton();
    }

    private void determaineStateOfPlusButton() {

        // With no saved project, plus opens the editor. Otherwise it shows the apps icon and opens
        // MyProjectsActivity, using the plus button as a shared element named "plus" on Lollipop
        // and later.
        if (FileManger.getInstance(this).checkIFThereISProject() == false) {
            plus.setImageResource(R.drawable.ic_fb_plus);
            // A new listener replaces the previous one on each resume, so only the latest project
            // state decides what a tap does.
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEditor();
                }
            });
        } else {
            plus.setImageResource(R.drawable.ic_apps);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(HomeActivity.this, MyProjectsActivity.class);
                    View sharedView = plus;
                    String transitionName = "plus";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(HomeActivity.this, sharedView, transitionName);
                        startActivity(i, transitionActivityOptions.toBundle());
                    } else
                        startActivity(i);

                }
            });
        }

    }

    /**
     * Raises a bottom icon to mark it as selected. setFillAfter keeps the icon at the animation's
     * end position. The icon is tinted at once, while the label appears in the primary colour only
     * when the animation ends.
     */
    public void animateView(ImageView imageView, final TextView textView) {
        Animation animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.up_image);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                textView.setVisibility(View.VISIBLE);
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.getDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        imageView.startAnimation(animation);
    }

    /**
     * Reverses animateView: it clears the tint and hides the label as soon as the down animation
     * starts. INVISIBLE keeps the label's space in the layout.
     */
    public void deAnimateView(ImageView imageView, final TextView textView) {
        Animation animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.down_image);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textView.setVisibility(View.INVISIBLE);


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A null colour filter removes the tint that animateView applied to the drawable.
        imageView.getDrawable().setColorFilter(null);
        imageView.startAnimation(animation);


    }


    /**
     * Switches the bottom selection between EXPLORE and PROFILE; other values only reset the title
     * and uncheck the drawer item. selected is read to lower the old icon before being
     * overwritten, so the order of deAnimateView and the assignment matters.
     */
    public void setSelection(int i) {
        // Runs even when the selection does not change, which restores the title after a drawer
        // page set its own.
        getSupportActionBar().setTitle("Docomix");
        try {
            // Unchecks the last drawer item; see selectedItem for the null case.
            navigationView.getMenu().findItem(selectedItem).setChecked(false);
        } catch (NullPointerException e) {

        }

        if (selected != i) {
            switch (i) {
                case EXPLORE:
                    FirebaseLogger.logEvent(this, "home_explore_clicked");
                    getSupportActionBar().show();

                    animateView(home, explore);
                    Log.i(TAG, "start transaction fragment");
                    FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();


                    Log.i(TAG, "done transaction fragment");
                    fragmentTransaction1.replace(R.id.container, tabsFragment, "TABS");
                    Log.i(TAG, "done replace fragment");
                    fragmentTransaction1.commit();
                    Log.i(TAG, "done commit fragment");

                    // selected still holds the previous item here. Coming from a drawer page (-1),
                    // no bottom icon is lowered because onNavigationItemSelected already lowered
                    // it.
                    if (selected == PROFILE)
                        deAnimateView(profile, profileText);
                    else if (selected == MORE)
                        deAnimateView(more, moreText);
                    selected = i;

                    break;
                case PROFILE:
                    FirebaseLogger.logEvent(this, "home_profile_clicked");
                    // A logged-out user gets the login popup instead. selected stays unchanged, so
                    // the current bottom item and fragment remain.
                    if (User.getInstance(this).isLoggedIn(this)) {
                        // The action bar is hidden for the profile and shown again in the EXPLORE
                        // branch.
                        getSupportActionBar().hide();
                        animateView(profile, profileText);
                        FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                        fragmentTransaction2.replace(R.id.container, profileFragment, "PROFILE");
                        fragmentTransaction2.commit();
                        if (selected == EXPLORE)
                            deAnimateView(home, explore);
                        else if (selected == MORE)
                            deAnimateView(more, moreText);
                        selected = i;

                    } else {
                        PopupLogin popupLogin = new PopupLogin(this);
                        popupLogin.show(profileView);
                    }
                    break;

            }

        }
    }

    /**
     * Shared no-op callback for the fragments' interaction listeners; any Uri passed in is
     * ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Facebook", "activity result");
        // Cancelled results return before super and before the CallbackMangerCreator forwarding,
        // so neither sees them. All other results reach both.
        if (resultCode == RESULT_CANCELED)
            return;
        super.onActivityResult(requestCode, resultCode, data);
        CallbackMangerCreator.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
