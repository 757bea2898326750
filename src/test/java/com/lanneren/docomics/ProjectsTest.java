/*
 * Drives the editor's project flows end to end: saving under a free name and refusing a taken one,
 * listing saved projects with templates and reopening them, building a JPEG or GIF preview and
 * publishing it through the metadata and category screens, and removing temporary files when the
 * editor closes. Every editor comes from openEditor, which keeps a single live controller in the
 * open field and tears down the previous one first, so no two editor instances run at once. saveAs
 * fills in and confirms the save dialog the way a user would. Asynchronous results are awaited by
 * polling with waitUntil or settle before each assertion.
 */
package com.lanneren.docomics;

import Api.User;

import Views.FileManger;
import Views.Manger;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProjectsTest extends AppTestCase {

    /**
     * The one editor controller the class holds; openEditor replaces it, and
     * closingTheEditorCleansItsTemporaryFiles destroys it directly to trigger the cleanup it
     * checks.
     */
    private ActivityController<MainActivity> open;

    /** Opens the editor, closing the one open before as a person would. */
    private MainActivity openEditor(Intent intent) {
        if (open != null) {
            // Running pause, stop and destroy in lifecycle order lets the old editor's teardown
            // callbacks run before a new one is created, as when a person leaves it.
            open.pause().stop().destroy();
        }
        // setup() takes the activity through create, start and resume, so the editor is fully
        // visible when returned.
        open = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return open.get();
    }


    private MainActivity newEditor() {
        // Every test that needs a blank editor goes through here, so all of them start from the
        // same intent extras.
        return openEditor(new Intent(context, MainActivity.class).putExtra("fromhome", true).putExtra("cx", 0).putExtra("cy", 0));
    }

    private void saveAs(MainActivity editor, String name) {
        tap(R.id.save_frame);
        settle();
        // The save prompt is taken to be the latest dialog shown after the tap; its first EditText
        // receives the name.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        findIn(ask.getWindow().getDecorView(), EditText.class).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this wait, the toast and the saved file might not exist yet when the caller
        // asserts on them.
        settle();
    }

    @Test
    public void projectIsSavedUnderAFreeName() throws Exception {
        saveAs(newEditor(), "mine");
        assertEquals("Project Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(FileManger.getInstance(context).checkProjectExist("mine"));

        // A second editor saving under the same name must be refused with a toast.
        MainActivity other = newEditor();
        saveAs(other, "mine");
        assertEquals("Project Already Exist", ShadowToast.getTextOfLatestToast());

        Views.ArtBord board = Manger.getInstance(other).getCurrentArtBord();
        // This cache path is never created by the test, so one layer points at a missing image
        // file.
        board.addView(new Views.ArtBordDrawable(other, "file://" + new File(context.getCacheDir(), "gone.png").getAbsolutePath()));
        board.addView(new Views.ArtBordDrawable(other, "file:///android_asset/images/faces/1.png"));
        // The serialised views array must hold one entry per layer, so a layer whose image is
        // missing is still written out.
        assertEquals(board.getViewsCount(), board.getJSONString("other").getJSONArray(Views.ArtBord.VIEWS).length());
    }

    @Test
    public void myProjectsListsSavedOnesAndTemplatesAndOpensThem() {
        saveAs(newEditor(), "mine");
        MyProjectsActivity projects = Robolectric.buildActivity(MyProjectsActivity.class).setup().get();
        RecyclerView list = projects.findViewById(R.id.recycler_view);
        settle();
        // Two rows: the project saved above and one template. Row 0 opens by name, and row 1 opens
        // by its asset path.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(projects).getNextStartedActivity();
        assertEquals("mine", open.getStringExtra("project"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent template = shadowOf(projects).getNextStartedActivity();
        assertEquals("/android_asset/templates/t1.txt", template.getStringExtra("project"));

        MainActivity editor = openEditor(template);
        // Robolectric runs no window transitions: end the shared-element one as Android would.
        android.transition.Transition enter = editor.getWindow().getSharedElementEnterTransition();
        // The listener list is copied before the loop, so a listener that removes itself in
        // onTransitionEnd cannot disturb the iteration.
        for (Object listener : new java.util.ArrayList<>((java.util.List<?>) ReflectionHelpers.getField(enter, "mListeners"))) {
            ((android.transition.Transition.TransitionListener) listener).onTransitionEnd(enter);
        }
        // The template's content is expected once the transition has ended; the t1 template yields
        // three layers.
        waitUntil(() -> Manger.getInstance(editor).getCurrentArtBord().getViewsCount() == 3);
    }

    @Test
    public void previewShowsTheSlideAndPublishes() throws Exception {
        // A logged-in user is needed so the published comic can be found afterwards under that
        // user's id.
        User user = registerAndLogIn();
        MainActivity editor = newEditor();
        tap(R.id.share_frame);
        // A one-element array lets the lambda hand the started intent out, because lambdas may
        // only capture effectively final locals.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted(editor, PreviewActivity.class)) != null);
        Intent previewIntent = started[0];
        // A single slide produces a JPEG preview; compare previewOfSeveralSlidesBuildsAGif.
        assertEquals("JPEG", previewIntent.getStringExtra(MainActivity.PREVIEW_TYPE));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        settle();
        assertEquals(1, ((RecyclerView) preview.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        Intent metadataIntent = shadowOf(preview).getNextStartedActivity();

        ActivityController<MetadataActivity> metadata = Robolectric.buildActivity(MetadataActivity.class, metadataIntent).setup();
        ((EditText) metadata.get().findViewById(R.id.description)).setText("my first comic");
        metadata.get().onOptionsItemSelected(new RoboMenuItem(R.id.next));
        settle();
        Intent categoryIntent = shadowOf(metadata.get()).getNextStartedActivity();

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, categoryIntent).setup().get();
        final RecyclerView categories = category.findViewById(R.id.recycler_view);
        // Categories load asynchronously; once three rows exist, the second one is chosen.
        waitUntil(() -> categories.getAdapter() != null && categories.getChildCount() == 3);
        categories.getChildAt(1).performClick();
        category.findViewById(R.id.post).performClick();
        waitUntil(() -> category.isFinishing());
        boolean announced = false;
        for (Intent sent : shadowOf(category.getApplication()).getBroadcastIntents()) {
            // The |= counts a publish broadcast wherever it appears among the sent intents.
            announced |= "intent.action.publish".equals(sent.getAction());
        }
        assertTrue(announced);
        waitUntil(() -> userHasComic(user, "my first comic"));
    }

    private boolean userHasComic(User user, String description) {
        // Fetches the user's posts through the real connection call and parses them as a comics
        // wall.
        java.util.ArrayList<Api.Post> comics = Api.ComicsWall.getComicsWallFromJSON(
                answer(listener -> Api.Connection.getUserPosts(context, "", user.getId(), listener)).result).getPosts();
        // An empty list gives false rather than throwing, so waitUntil keeps polling until the
        // post arrives; only the first post is compared.
        return !comics.isEmpty() && comics.get(0).getDescription().equals(description);
    }

    @Test
    public void previewOfSeveralSlidesBuildsAGif() {
        MainActivity editor = newEditor();
        // With a second artboard, sharing shows a list dialog first, and its item 0 is chosen
        // below.
        Manger.getInstance(editor).addNewArtBord();
        settle();
        tap(R.id.share_frame);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted(editor, PreviewActivity.class)) != null);
        Intent previewIntent = started[0];
        // The preview intent carries the slide count, 2 here, which leads PreviewActivity to build
        // a GIF instead of a JPEG.
        assertEquals(2, previewIntent.getIntExtra(MainActivity.SLIDE_COUNT, 0));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        File gif = new File(FileManger.getInstance(context).getTempDir(), "comic.gif");
        waitUntil(() -> preview.findViewById(R.id.gif).getVisibility() == android.view.View.VISIBLE);
        // The GIF view becoming visible signals that the file under the temp dir has been written
        // with some content.
        assertTrue(gif.length() > 0);
    }

    @Test
    public void closingTheEditorCleansItsTemporaryFiles() throws Exception {
        MainActivity editor = newEditor();
        // Slide 0's temp frame file is created by hand, so its removal can be observed.
        File frame = FileManger.getInstance(context).getTempFrame(0);
        assertTrue(frame.createNewFile());
        open.pause().stop().destroy();
        Intent service = shadowOf(editor).getNextStartedService();
        // Started services whose intent has no component are skipped until the explicit one
        // appears.
        while (service.getComponent() == null) {
            service = shadowOf(editor).getNextStartedService();
        }
        assertEquals(DeleteService.class.getName(), service.getComponent().getClassName());
        // The delete intent is handled synchronously, so the file check that follows sees its
        // result.
        Robolectric.buildIntentService(DeleteService.class, service).create().handleIntent();
        assertTrue(!frame.exists());
    }
}
