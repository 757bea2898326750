package com.lanneren.docomics;

import Api.AsyncTaskListener;
import Api.Connection;
import Api.User;

import Views.DrawManger;
import Views.FileManger;
import Views.Manger;
import Views.PopupManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import Api.Post;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in (one per sandbox, the JVM's proxy pointed at it), the
 * manifest's Facebook init provider installed as Android would before the first activity, sounds
 * that play, and waiting for the app's requests on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static BackendServer backend;
    protected Context context;

    @Before
    public void startApp() throws IOException {
        if (backend == null) {
            backend = BackendServer.start();
        }
        backend.useAsProxy();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lanneren.docomics.FacebookInitProvider");
        ShadowMediaPlayer.setMediaInfoProvider((DataSource dataSource) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        context = RuntimeEnvironment.getApplication();
        // Each test is a fresh start of the app, so no singleton of an earlier one stays.
        FileManger.clearInstance();
        Manger.clearInstance();
        PopupManager.clearInstance();
        DrawManger.clearInstance();
    }

    /** Runs the main looper, its clock moving, until the condition holds (15 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 300; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs one of Connection's calls; returns its answer, or the error body with failed set. */
    protected static Answer answer(Consumer<AsyncTaskListener> call) {
        final Answer answer = new Answer();
        call.accept(new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
                answer.result = result;
            }

            @Override
            public void onError(Object result) {
                answer.result = result;
                answer.failed = true;
            }

            @Override
            public void onInternetConnectionFailed() {
                answer.failed = true;
            }
        });
        waitUntil(() -> answer.failed || answer.result != null);
        return answer;
    }

    protected static class Answer {
        public Object result;
        public boolean failed;
    }

    /** Registers a new account through Connection and starts its session, as PopupRegister does. */
    protected User registerAndLogIn() {
        final String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        User.getUserFromJSON(answer(listener -> Connection.register(context, email, "secret1", null, listener)).result).startSession(context);
        return User.getInstance(context);
    }

    /** Publishes a comic for the logged-in user through Connection.publish; returns its id. */
    protected String publishComic(String description) throws IOException {
        File file = new File(context.getCacheDir(), "upload.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return publishComic(file, "JPEG", description);
    }

    protected String publishComic(File file, String type, String description) {
        return Post.getPostFromJSON(answer(listener -> Connection.publish(context, file.getAbsolutePath(), type,
                description, "a,b,c", 1, User.getInstance(context).getAccessToken(), listener)).result).getId();
    }

    /** The next activity started of this class; others started before it are passed over. */
    protected static Intent nextStarted(Activity activity, Class<?> type) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** Shows the list's last row and tells its scroll listeners, this many times at once, that the scroll came to rest. */
    protected static void reachTheEnd(RecyclerView list, int times) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        List<RecyclerView.OnScrollListener> listeners = ReflectionHelpers.getField(list, "mScrollListeners");
        for (int i = 0; i < times; i++) {
            for (RecyclerView.OnScrollListener listener : new ArrayList<>(listeners)) {
                listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
            }
        }
    }

    /** Runs this with the backend out of reach, until the app has told of the lost connection. */
    protected static void offline(Runnable step) {
        ShadowToast.reset();
        System.setProperty("https.proxyPort", "1");
        step.run();
        waitUntil(() -> "Please Check Your Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        backend.useAsProxy();
    }

    /** Opens the editor's sticker popup and picks its last pack. */
    protected static void pickLastPack() {
        tap(R.id.character_frame);
        RecyclerView packs = findInWindows(R.id.recycler_view_pack);
        int last = packs.getAdapter().getItemCount() - 1;
        packs.scrollToPosition(last);
        settle();
        packs.findViewHolderForAdapterPosition(last).itemView.performClick();
        settle();
    }

    /** Taps the shown view with this id, as a person can; fails when it is hidden. */
    protected static void tap(int id) {
        View view = findInWindows(id);
        if (view == null) {
            fail("not shown: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        view.performClick();
        settle();
    }

    /** The last shown view of this class in any window, popups included. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T findInWindows(Class<T> type) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = findIn(roots.get(i), type);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    /** The first shown view of this class in the tree. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T findIn(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findIn(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last shown view with this id in any window, popups included. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T findInWindows(int id) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }
}
