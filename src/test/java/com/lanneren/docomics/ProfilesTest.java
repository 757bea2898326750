/*
 * Robolectric tests for the profile screens and user lists, run against the server. They cover the
 * user's own profile inside HomeActivity, editing a profile and its picture, another user's
 * profile with follow and block, the following and blocked lists, and user search. Each test
 * builds accounts and comics through the AppTestCase helpers, drives the screen by clicks, and
 * reads results back with fetch, which asks the server for a profile by id. The paging tests
 * compare counts in the adapter lists, reading them by reflection where an activity keeps them in
 * a private field.
 */
package com.lanneren.docomics;

import Api.Connection;
import Api.Post;
import Api.User;

import adapters.FeedsImageAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilesTest extends AppTestCase {

    private User fetch(String id) {
        // Reads the profile by id through Connection and parses the answer into a User.
        return User.getUserFromJSON(answer(listener -> Connection.getUserProfile(context, id, listener)).result);
    }

    private RecyclerView ownProfileList(HomeActivity home) {
        // Tapping the profile view shows the fragment tagged PROFILE, and settle lets that finish
        // before the lookup.
        home.findViewById(R.id.profile_view).performClick();
        settle();
        ProfileFragment profile = (ProfileFragment) home.getSupportFragmentManager().findFragmentByTag("PROFILE");
        return profile.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void ownProfileShowsHeaderAndOwnComics() throws Exception {
        User me = registerAndLogIn();
        publishComic("mine");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView list = ownProfileList(home);
        // Row 0 is the header and row 1 the first comic. The header's post count must read 1 once
        // the published comic is counted.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && list.getChildCount() >= 2
                && "1".equals(((TextView) list.getChildAt(0).findViewById(R.id.number_posts)).getText().toString()));
        // On the user's own profile, the follow button reads Edit Profile.
        assertEquals("Edit Profile", ((Button) list.getChildAt(0).findViewById(R.id.follow)).getText().toString());
        assertEquals(me.getUsername(), ((TextView) list.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void ownProfileWithoutComicsOffersTheEditor() {
        registerAndLogIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ownProfileList(home);
        final Button open = home.findViewById(R.id.no_content_button);
        // With no comics, the empty-state button appears and offers the editor.
        waitUntil(() -> open.isShown());
        assertEquals("Open Editor", open.getText().toString());
    }

    @Test
    public void editProfileSavesNamesAndAnUploadedPicture() throws Exception {
        User me = registerAndLogIn();
        ProfilePageActivity page = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.name)).setText("Ada Lovelace");
        ((EditText) page.findViewById(R.id.username)).setText("ada" + me.getId());
        ((EditText) page.findViewById(R.id.password)).setText("short");
        // A five-letter password is expected to stop the save, so the server still holds the old
        // full name.
        page.findViewById(R.id.save_changes).performClick();
        waitUntil(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(me.getFull_name(), fetch(me.getId()).getFull_name());
        ((EditText) page.findViewById(R.id.password)).setText("");
        // With the password cleared, the save goes through, and both the server and the local User
        // hold the new name.
        page.findViewById(R.id.save_changes).performClick();
        waitUntil(() -> "Ada Lovelace".equals(fetch(me.getId()).getFull_name()));
        assertEquals("Ada Lovelace", User.getInstance(context).getFull_name());

        File photo = new File(context.getCacheDir(), "face.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 60 by 60 PNG is written so that a real picture stands behind the content link.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        page.findViewById(R.id.edit_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        // A provider that gives no file path: the picture is read through its content link.
        Uri picked = Uri.parse("content://com.example.photos/2");
        // Registering the file's stream lets the content resolver open the picked link.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(photo));
        // Returning the pick with RESULT_OK leads on to the crop screen.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted(page, CropImageActivity.class);
        // The crop screen is started with flag 2.
        assertEquals(2, crop.getIntExtra("flag", 0));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        settle();
        cropper.findViewById(R.id.done).performClick();
        // The cropper's own result is handed back to the page, which then uploads the picture.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The server now holds a picture URL, and the local user's URL must point into the files
        // path.
        waitUntil(() -> fetch(me.getId()).getProfile_picture_url() != null);
        assertTrue(User.getInstance(context).getProfile_picture_url().contains("/v1/files/"));
    }

    @Test
    public void profilePictureOpensFullSize() {
        Intent intent = new Intent(context, ProfileImageActivity.class).putExtra("link", "http://api.stripapp.example/v1/art/101-icon.png");
        ProfileImageActivity picture = Robolectric.buildActivity(ProfileImageActivity.class, intent).setup().get();
        final android.widget.ImageView image = picture.findViewById(R.id.image);
        // Passes once the full-size image has a drawable.
        waitUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void otherUserIsFollowedBlockedAndListed() throws Exception {
        User author = fetch(registerAndLogIn().getId());
        publishComic("by the author");
        // Clearing the session lets the next registerAndLogIn act as a second user, the reader.
        User.getInstance(context).clearSession(context);
        User reader = fetch(registerAndLogIn().getId());

        Intent intent = new Intent(context, UsersProfile.class).putExtra("user", author.userToJSON());
        UsersProfile profile = Robolectric.buildActivity(UsersProfile.class, intent).setup().get();
        final RecyclerView list = profile.findViewById(R.id.recycler_view);
        // Waits for the header row to show Follow, so the profile has loaded as someone else's.
        waitUntil(() -> list.getChildCount() >= 2 && "Follow".equals(((Button) list.getChildAt(0).findViewById(R.id.follow)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.follow).performClick();
        waitUntil(() -> fetch(author.getId()).is_following());
        // The followers count comes back as a string.
        assertEquals("1", fetch(author.getId()).getFollowers());

        // Type 2 lists the users that the reader follows.
        Intent followings = new Intent(context, UserFollowBlockActivity.class).putExtra("type", 2).putExtra("user", reader.userToJSON());
        UserFollowBlockActivity following = Robolectric.buildActivity(UserFollowBlockActivity.class, followings).setup().get();
        final RecyclerView users = following.findViewById(R.id.recycler_view);
        waitUntil(() -> users.getChildCount() >= 1);
        assertEquals(author.getUsername(), ((TextView) users.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Block is chosen through the options menu and then confirmed in the dialog.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> fetch(author.getId()).is_blocked());
        // Type 1 lists blocked users, and the action button on a row unblocks that user.
        Intent blocked = new Intent(context, UserFollowBlockActivity.class).putExtra("type", 1).putExtra("user", reader.userToJSON());
        UserFollowBlockActivity blockedList = Robolectric.buildActivity(UserFollowBlockActivity.class, blocked).setup().get();
        final RecyclerView rows = blockedList.findViewById(R.id.recycler_view);
        waitUntil(() -> rows.getChildCount() >= 1);
        rows.getChildAt(0).findViewById(R.id.action).performClick();
        waitUntil(() -> !fetch(author.getId()).is_blocked());
    }

    @Test
    public void comicPagesAreAskedForAgainAfterALostConnection() throws Exception {
        User me = registerAndLogIn();
        for (int i = 0; i < 12; i++) {
            publishComic("page " + i);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView own = ownProfileList(home);
        // At least 11 rows must be present once the first page has arrived.
        waitUntil(() -> own.getAdapter() != null && own.getAdapter().getItemCount() >= 11);
        // The first time the end is reached, the device is offline, so that page load fails.
        // Reaching the end again online must request the page again and end with all 12 posts.
        offline(() -> reachTheEnd(own, 1));
        reachTheEnd(own, 1);
        waitUntil(() -> ((FeedsImageAdapter) own.getAdapter()).getImages().stream().filter(item -> item instanceof Post).count() == 12);

        Intent intent = new Intent(context, UsersProfile.class).putExtra("user", fetch(me.getId()).userToJSON());
        UsersProfile profile = Robolectric.buildActivity(UsersProfile.class, intent).setup().get();
        final RecyclerView theirs = profile.findViewById(R.id.recycler_view);
        // Also waits for the private refreshing flag to clear, so the end of the list is not
        // reached while the first load is still running.
        waitUntil(() -> theirs.getAdapter() != null && theirs.getAdapter().getItemCount() >= 11
                && !ReflectionHelpers.<Boolean>getField(profile, "refreshing"));
        offline(() -> reachTheEnd(theirs, 1));
        reachTheEnd(theirs, 1);
        waitUntil(() -> ((FeedsImageAdapter) theirs.getAdapter()).getImages().stream().filter(item -> item instanceof Post).count() == 12);
    }

    @Test
    public void followingsPageOnPastAPageStillLoading() {
        List<String> authors = new java.util.ArrayList<>();
        // 41 authors, each followed by the same reader, give two full pages of 20 and a last page
        // of one.
        for (int i = 0; i < 41; i++) {
            authors.add(registerAndLogIn().getId());
        }
        User reader = registerAndLogIn();
        for (String author : authors) {
            answer(listener -> Connection.followUser(context, author, reader.getAccessToken(), listener));
        }
        Intent intent = new Intent(context, UserFollowBlockActivity.class).putExtra("type", 2).putExtra("user", fetch(reader.getId()).userToJSON());
        UserFollowBlockActivity followings = Robolectric.buildActivity(UserFollowBlockActivity.class, intent).setup().get();
        final RecyclerView rows = followings.findViewById(R.id.recycler_view);
        // The activity's private users list is read live, so its size follows each page as it is
        // added.
        final List<?> shown = ReflectionHelpers.getField(followings, "users");
        // Sizes go 20, then 40, then 41, with one page added each time the end is reached.
        waitUntil(() -> shown.size() == 20 && rows.getChildCount() > 0);
        reachTheEnd(rows, 2);
        waitUntil(() -> shown.size() == 40);
        reachTheEnd(rows, 1);
        waitUntil(() -> shown.size() == 41);
    }

    @Test
    public void searchPagesAreAskedForAgainAfterALostConnection() {
        // 21 accounts whose email starts with "pager", one more than a page of 20.
        for (int i = 0; i < 21; i++) {
            String email = "pager" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
            answer(listener -> Connection.register(context, email, "secret1", null, listener));
        }
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
        // findIn searches the whole decor view, because the SearchView has no id used here.
        SearchView field = findIn(search.getWindow().getDecorView(), SearchView.class);
        final RecyclerView results = search.findViewById(R.id.recycler_view);
        final List<?> found = ReflectionHelpers.getField(search, "users");
        // Uses the same lost-connection pattern: the offline reach fails and the next one loads
        // the 21st result.
        field.setQuery("pager", false);
        waitUntil(() -> found.size() == 20 && results.getChildCount() > 0);
        offline(() -> reachTheEnd(results, 1));
        reachTheEnd(results, 1);
        waitUntil(() -> found.size() == 21);
    }

    @Test
    public void searchFindsUsersAndRemembersOpenedOnes() throws Exception {
        User someone = registerAndLogIn();
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
        SearchView field = findIn(search.getWindow().getDecorView(), SearchView.class);
        final RecyclerView results = search.findViewById(R.id.recycler_view);
        // Passing false sets the text without submitting, so the results must follow from the text
        // change alone.
        field.setQuery(someone.getUsername(), false);
        waitUntil(() -> results.getChildCount() >= 1 && someone.getUsername().equals(
                ((TextView) results.getChildAt(0).findViewById(R.id.name)).getText().toString()));
        // Opening a result starts UsersProfile, and the opened user is expected to be remembered.
        results.getChildAt(0).findViewById(R.id.name).performClick();
        assertNotNull(nextStarted(search, UsersProfile.class));

        // A new search screen, before any query, lists the remembered user in at least one bound
        // row.
        UserSearchActivity again = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
        final RecyclerView history = again.findViewById(R.id.recycler_view);
        settle();
        assertTrue(history.getAdapter().getItemCount() >= 1);
        assertFalse(history.getChildCount() == 0);
    }
}
