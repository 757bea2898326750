/*
 * Robolectric tests that drive the home screen against a live server. Each test first makes
 * accounts and comics through the AppTestCase helpers, then builds a HomeActivity and works its
 * tabs, cards, menus, drawer and slider through view clicks. Results are checked on screen and
 * also by asking the server again for the same comic. The helpers find each tab fragment's
 * RecyclerView, filter the adapter's mixed rows down to Post objects, and reread a comic by id.
 * The two fields hold the activity and controller from the latest launchHome call, so a test that
 * pauses or restarts the screen must launch through it first.
 */
package com.lanneren.docomics;

import Api.Connection;
import Api.Post;
import Api.User;

import Views.FileManger;

import adapters.FeedsImageAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestCase {

    /**
     * Set by launchHome. Tests that build a second HomeActivity keep that one in a local variable
     * instead.
     */
    private HomeActivity home;
    /**
     * Kept so a test can drive the life cycle later, as the slider test does with pause, stop and
     * restart.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity launchHome() {
        // setup runs create, start and resume, so the views exist once this returns.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        return home;
    }

    /** The tab's list of posts and ad rows, once its first page has arrived. */
    private RecyclerView tab(int index) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Selecting the page makes the pager create its fragment, and settle lets that finish
        // before the lookup below.
        pager.setCurrentItem(index);
        settle();
        // Relies on the child fragment manager listing the tab fragments in the same order as the
        // pager's pages.
        final RecyclerView list = ((BasePostFragment) ((TabsFragment) home.getSupportFragmentManager()
                .findFragmentByTag("TABS")).getChildFragmentManager().getFragments().get(index)).recyclerView;
        // More than two rows is taken as the sign that the first page of posts has been added.
        waitUntil(() -> list.getAdapter().getItemCount() > 2);
        return list;
    }

    /**
     * Ad rows and any other non-post entries are dropped, so indexes into the result count posts,
     * not adapter positions.
     */
    private static ArrayList<Post> posts(RecyclerView list) {
        ArrayList<Post> posts = new ArrayList<>();
        for (Object item : ((FeedsImageAdapter) list.getAdapter()).getImages()) {
            if (item instanceof Post) {
                posts.add((Post) item);
            }
        }
        return posts;
    }

    /**
     * Asks the server directly with the logged-in token, so the check does not depend on what the
     * screen shows.
     */
    private Post fromServer(String id) {
        return Post.getPostFromJSON(answer(listener -> Connection.getComicByID(context, id, User.getInstance(context).getAccessToken(), listener)).result);
    }

    /**
     * Returns the raw result without parsing it as a Post, for cases where the server answers with
     * an error body.
     */
    private Object serverError(String id) {
        return answer(listener -> Connection.getComicByID(context, id, User.getInstance(context).getAccessToken(), listener)).result;
    }

    /** The card of the newest comic, first in the New tab. */
    private View newestCard() {
        RecyclerView list = tab(1);
        // Adapter positions are the image list's index plus one, so position 1 holds the first
        // post, as the slider test also uses.
        list.scrollToPosition(0);
        settle();
        return list.getLayoutManager().findViewByPosition(1);
    }

    @Test
    public void exploreShowsFeaturedComicsFromTheServer() {
        launchHome();
        // Explore is tab 0, and each featured post there must have more likes than dislikes.
        ArrayList<Post> featured = posts(tab(0));
        assertFalse(featured.isEmpty());
        for (Post post : featured) {
            assertTrue(post.getLikes() > post.getDislikes());
        }
        Post shown = featured.get(0);
        // temp is set on a post shown in the feed, but a JSON round trip leaves it null, so
        // postToJSON does not carry it.
        assertNotNull(shown.temp);
        assertNull(Post.getPostFromJSON(shown.postToJSON()).temp);
    }

    @Test
    public void feedRowsAreAdsOnlyWhereTheListHoldsOne() {
        launchHome();
        // With two posts, position 3 maps to list index 2, which is past the end, so the row is
        // the loading type. With three posts, index 2 exists and the row is a post.
        ArrayList<Object> two = new ArrayList<>(posts(tab(0)).subList(0, 2));
        assertEquals(FeedsImageAdapter.TYPE_LOADING, new FeedsImageAdapter(two, "", home).getItemViewType(3));
        ArrayList<Object> three = new ArrayList<>(posts(tab(0)).subList(0, 3));
        assertEquals(FeedsImageAdapter.TYPE_POST, new FeedsImageAdapter(three, "", home).getItemViewType(3));
    }

    @Test
    public void newTabPagesToOlderComics() throws Exception {
        registerAndLogIn();
        // Comics are published oldest first and come back newest first. The first page of ten runs
        // from page 11 down to page 2, so after the next page loads, index 10 is page 1.
        for (int i = 0; i < 12; i++) {
            publishComic("page " + i);
        }
        launchHome();
        final RecyclerView list = tab(1);
        assertEquals(10, posts(list).size());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> posts(list).size() > 10);
        assertEquals("page 1", posts(list).get(10).getDescription());
        // The mixed list keeps an ad row at index 7.
        assertTrue(((FeedsImageAdapter) list.getAdapter()).getImages().get(7) instanceof Api.AdRow);

        publishComic("fresh");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.getParent(), "mListener")).onRefresh();
        // A refresh must reload from the top so that the comic published last becomes first.
        waitUntil(() -> posts(list).get(0).getDescription().equals("fresh"));
    }

    @Test
    public void scrollingDownHidesTheBars() {
        launchHome();
        RecyclerView list = tab(1);
        // Scrolling down 200 pixels hides both the app bar and the bottom bar. Scrolling back up
        // 100 shows the app bar again.
        list.scrollBy(0, 200);
        waitUntil(() -> home.findViewById(R.id.appBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.bottom_layout).getVisibility());
        list.scrollBy(0, -100);
        waitUntil(() -> home.findViewById(R.id.appBar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void gifComicsPlayOnTap() throws Exception {
        registerAndLogIn();
        File gif = new File(context.getCacheDir(), "a.gif");
        OutputStream out = new FileOutputStream(gif);
        // A 4 by 4 image, so each frame below is an array of 16 pixel ints.
        GifEncoder encoder = new GifEncoder(out, 4, 4, 0);
        encoder.addImage(new int[16], 4, new ImageOptions());
        // The second frame differs from the first, so the file holds two distinct frames.
        encoder.addImage(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, 4, new ImageOptions());
        encoder.finishEncoding();
        out.close();
        publishComic(gif, "GIF", "moving");
        launchHome();
        View card = newestCard();
        // The card must have loaded the picture as a GifDrawable before the play button can act on
        // it.
        waitUntil(() -> ((ImageView) card.findViewById(R.id.image_main)).getDrawable() instanceof GifDrawable);
        card.findViewById(R.id.gif_center).performClick();
        // Tapping the center play button hides it.
        assertEquals(View.GONE, card.findViewById(R.id.gif_center).getVisibility());
    }

    @Test
    public void likeThenDislikeIsCountedByTheServer() throws Exception {
        ArrayList<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer made during the test is collected here so the sounds can be counted
        // afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        registerAndLogIn();
        String id = publishComic("like me");
        launchHome();
        View card = newestCard();
        card.findViewById(R.id.like).performClick();
        // The server is polled until it counts the like, and then the card's count must read 1.
        waitUntil(() -> fromServer(id).getLikes() == 1);
        assertEquals("1", ((TextView) card.findViewById(R.id.like_count)).getText().toString());
        card.findViewById(R.id.dislike).performClick();
        // A dislike after a like replaces it: likes drop to 0 and dislikes rise to 1.
        waitUntil(() -> fromServer(id).isDisliked());
        Post post = fromServer(id);
        assertEquals(0, post.getLikes());
        assertEquals(1, post.getDislikes());
        // A second tap on dislike takes the dislike back.
        card.findViewById(R.id.dislike).performClick();
        waitUntil(() -> fromServer(id).getDislikes() == 0);
        // Three taps make only two players, so the tap that removes the dislike plays no sound.
        // Each player must end up in the END state.
        assertEquals(2, sounds.size());
        waitUntil(() -> sounds.stream().allMatch(sound -> sound.getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void likeWhenLoggedOutOpensTheLogin() {
        // There is no registerAndLogIn call here, so tapping like is expected to open the login
        // window.
        launchHome();
        newestCard().findViewById(R.id.like).performClick();
        settle();
        assertNotNull(findInWindows(R.id.facebook_login_button));
    }

    @Test
    public void commentsArePostedListedAndOwnOnesDeleted() throws Exception {
        registerAndLogIn();
        String id = publishComic("talk about me");
        launchHome();
        // The comment button opens a window that is searched through findInWindows rather than
        // through the activity's views.
        newestCard().findViewById(R.id.comment).performClick();
        settle();
        EditText text = findInWindows(R.id.comment_text);
        text.setText("first!");
        // The send button in that window uses the same id as the card's comment button.
        findInWindows(R.id.comment).performClick();
        waitUntil(() -> fromServer(id).getComments() == 1);
        final RecyclerView comments = findInWindows(R.id.recycler_view);
        // Also waits for the bound child, so that getChildAt(0) below is not null.
        waitUntil(() -> comments.getAdapter().getItemCount() == 1 && comments.getChildCount() == 1);
        assertEquals("first!", ((TextView) comments.getChildAt(0).findViewById(R.id.comment)).getText().toString());
        comments.getChildAt(0).findViewById(R.id.menu).performClick();
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The menu entry at index 3 is the one that deletes, since the server's count then falls
        // to 0.
        menu.getListView().performItemClick(null, 3, 3);
        waitUntil(() -> fromServer(id).getComments() == 0);
    }

    @Test
    public void commentPagesComeOnceAndAPostAfterAFailedLoadIsSent() throws Exception {
        registerAndLogIn();
        String id = publishComic("talk a lot");
        // Comments are made straight through Connection, so the sheet opens on an existing list of
        // twelve.
        for (int i = 0; i < 12; i++) {
            String words = "comment " + i;
            answer(listener -> Connection.commentOnPost(context, id, words, User.getInstance(context).getAccessToken(), listener));
        }
        launchHome();
        View card = newestCard();
        card.findViewById(R.id.comment).performClick();
        final RecyclerView comments = findInWindows(R.id.recycler_view);
        // The first page holds ten comments.
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 10);
        reachTheEnd(comments, 2);
        waitUntil(() -> comments.getAdapter().getItemCount() >= 12);
        // The extra wait and settle give a repeated page request time to land, and the count must
        // still be exactly 12.
        Thread.sleep(500);
        settle();
        assertEquals(12, comments.getAdapter().getItemCount());
        tap(R.id.close);

        // Opening the sheet while offline makes its first load fail.
        offline(() -> card.findViewById(R.id.comment).performClick());
        EditText text = findInWindows(R.id.comment_text);
        text.setText("late one");
        findInWindows(R.id.comment).performClick();
        // The comment is still sent after that failed load, bringing the server to 13, and the
        // input field is then cleared.
        waitUntil(() -> fromServer(id).getComments() == 13);
        settle();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void sliderLoadsOlderComicsOfAUser() throws Exception {
        User user = registerAndLogIn();
        for (int i = 0; i < 12; i++) {
            publishComic("slide " + i);
        }
        // An empty first argument asks for the first page of the user's posts.
        ArrayList<Post> firstPage = Api.ComicsWall.getComicsWallFromJSON(
                answer(listener -> Connection.getUserPosts(context, "", user.getId(), listener)).result).getPosts();
        // Stored under the user id, which is the same id the slider receives in its intent.
        new SOLNERIX.PostSaver(context).savePostForKey(user.getId(), firstPage);
        Intent intent = new Intent(context, ImageSliderActivity.class).putExtra("id", user.getId()).putExtra("index", 0);
        ImageSliderActivity slider = Robolectric.buildActivity(ImageSliderActivity.class, intent).setup().get();
        final ViewPager pager = slider.findViewById(R.id.view_pager);
        // Going to 9, back to 8 and on to 9 again reaches the last post of the first page twice,
        // and the next page must still be added only once.
        pager.setCurrentItem(9);
        pager.setCurrentItem(8);
        pager.setCurrentItem(9);
        waitUntil(() -> slider.posts.size() >= 12);
        Thread.sleep(500);
        settle();
        // Exactly twelve posts, with the oldest comic last.
        assertEquals(12, slider.posts.size());
        assertEquals("slide 0", slider.posts.get(11).getDescription());
    }

    @Test
    public void cardBelowAnAdRowOpensItsComicInTheSliderAndComesBackToIt() throws Exception {
        registerAndLogIn();
        for (int i = 0; i < 10; i++) {
            publishComic("card " + i);
        }
        launchHome();
        final RecyclerView list = tab(1);
        FeedsImageAdapter adapter = (FeedsImageAdapter) list.getAdapter();
        Post fifth = posts(list).get(4);
        // Adding one turns the image list index into the adapter position.
        int position = adapter.getImages().indexOf(fifth) + 1;
        // An ad row at index 2 puts the fifth post at list index 5 or later, so its list index and
        // its post index differ.
        assertTrue(adapter.getImages().get(2) instanceof Api.AdRow);
        // Waits until the New tab's ten posts are saved under the "New" key before the card is
        // opened.
        waitUntil(() -> new SOLNERIX.PostSaver(context).getPostForKey("New").size() == 10);
        list.scrollToPosition(position);
        settle();
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.image_main).performClick();
        // The started intent is kept and used below to build the slider by hand.
        Intent open = nextStarted(home, ImageSliderActivity.class);
        // Scrolls away so the final check can tell a restored position from one that never moved.
        list.scrollToPosition(adapter.getItemCount() - 1);
        settle();
        // Home is paused and stopped as it would be when the slider covers it.
        controller.pause().stop();
        ActivityController<ImageSliderActivity> slider = Robolectric.buildActivity(ImageSliderActivity.class, open).setup();
        ViewPager pager = slider.get().findViewById(R.id.view_pager);
        // The slider must open on the tapped comic, not on a post counted together with the ad
        // rows.
        assertEquals(fifth.getId(), slider.get().posts.get(pager.getCurrentItem()).getId());

        // Paging away and then back leaves the slider on the fifth post.
        pager.setCurrentItem(5);
        pager.setCurrentItem(4);
        slider.pause().stop().destroy();
        // When home restarts, it must scroll the list back to the card of the comic shown last.
        controller.restart().start().resume();
        settle();
        assertEquals(position, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** Opens a card's menu and picks the item with this title. */
    private void pickFromCardMenu(View card, String title) {
        // Entries are matched by title rather than by index. If no title matches, the test fails
        // with the missing title named.
        card.findViewById(R.id.menu).performClick();
        settle();
        ListView menu = findInWindows(ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                menu.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void cardMenuSharesAndDeletesOwnComic() throws Exception {
        registerAndLogIn();
        final String id = publishComic("menu me");
        launchHome();
        View card = newestCard();
        // Waits for the bitmap, so a loaded picture exists to be shared.
        waitUntil(() -> ((ImageView) card.findViewById(R.id.image_main)).getDrawable() instanceof BitmapDrawable);
        pickFromCardMenu(card, "Share");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the share intent. Its stream must be a content link from the app's
        // file provider that can be opened.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanneren.docomics.fileprovider", shared.getAuthority());
        assertNotNull(context.getContentResolver().openInputStream(shared));
        pickFromCardMenu(card, "Delete");
        // Confirming the dialog sends the delete request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> card.findViewById(R.id.delete_overlay).getVisibility() == View.VISIBLE);
        // After deletion, the server answers a request for this id with a 404 error.
        assertTrue(Api.Error.getErrorFromJSON(serverError(id)).getStatus() == 404);
    }

    @Test
    public void cardMenuReportsAComicOfSomeoneElse() throws Exception {
        registerAndLogIn();
        publishComic("report me");
        // The author is replaced by a newly logged-in account, so the card belongs to someone else
        // and its menu offers Report.
        logInAsSomeoneElse();
        launchHome();
        pickFromCardMenu(newestCard(), "Report");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> newestCard().findViewById(R.id.report_overlay).getVisibility() == View.VISIBLE);
    }

    private void logInAsSomeoneElse() {
        User.getInstance(context).clearSession(context);
        registerAndLogIn();
    }

    @Test
    public void drawerOpensPagesFeedbackRateAndLogsOut() {
        User user = registerAndLogIn();
        launchHome();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Items are chosen by calling onNavigationItemSelected directly rather than by tapping the
        // drawer.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.terms));
        settle();
        assertEquals(context.getString(R.string.terms_text), ((TextView) home.findViewById(R.id.page_text)).getText().toString());
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.feedback));
        // Feedback starts a chooser whose inner intent is a mailto link.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.rate));
        // Rate starts an intent with a market link.
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.verfiyemail));
        settle();
        assertNotNull(findInWindows(R.id.resend));
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.logout));
        // After logout completes, prepareNavMenu rebuilds the menu, and the logout item must then
        // be hidden.
        waitUntil(() -> !User.getInstance(context).isLoggedIn(context));
        home.prepareNavMenu();
        assertFalse(drawer.getMenu().findItem(R.id.logout).isVisible());
    }

    @Test
    public void plusOpensTheEditorThenMyProjectsOnceOneIsSaved() throws Exception {
        launchHome();
        home.findViewById(R.id.plus).performClick();
        // With no saved project, the plus button opens the editor and passes fromhome together
        // with the cx and cy extras.
        Intent editor = nextStarted(home, MainActivity.class);
        assertTrue(editor.getBooleanExtra("fromhome", false));
        assertTrue(editor.hasExtra("cx") && editor.hasExtra("cy"));
        // Once a project is saved, a newly built HomeActivity sends plus to the project list
        // instead of the editor.
        FileManger.getInstance(context).saveProjectFile("saved", "[]", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        again.findViewById(R.id.plus).performClick();
        assertNotNull(nextStarted(again, MyProjectsActivity.class));
    }

    @Test
    public void backFromAPageReturnsToExploreThenLeaves() {
        launchHome();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.aboutus));
        settle();
        // From a drawer page, the first back press returns to the tabs without finishing. The
        // second back press finishes the activity.
        home.onBackPressed();
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("TABS"));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void singleComicShowsTheComicOfAPush() throws Exception {
        registerAndLogIn();
        String id = publishComic("pushed");
        // The post_id extra names the comic to show.
        Intent intent = new Intent(context, SingleComicActivity.class).putExtra("post_id", id);
        SingleComicActivity single = Robolectric.buildActivity(SingleComicActivity.class, intent).setup().get();
        // Once the loading view is no longer visible, the name shown must be the publishing
        // user's.
        waitUntil(() -> single.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        assertEquals(User.getInstance(context).getUsername(), ((TextView) single.findViewById(R.id.user_name)).getText().toString());
    }
}
