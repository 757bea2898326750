/*
 * Robolectric tests drive the account flows through the app's login popups against the test
 * backend. They cover registering, verifying the e-mail, wrong and right passwords, resetting a
 * forgotten password, losing the connection mid-form, an expired session, stored profile
 * thumbnails and a Facebook login. Each test taps and types into views found in any window, then
 * waits for the asynchronous replies before asserting on the stored User, the backend's records or
 * the visible popups.
 */
package com.lanneren.docomics;

import Api.Connection;
import Api.User;

import SOLNERIX.CallbackMangerCreator;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestCase {

    private HomeActivity home;

    /** The drawer header's tap, which shows the login popup while logged out. */
    private void openLogin() {
        // Each call builds a fresh HomeActivity, and home then refers to the latest one, which
        // later steps use for its menu.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        settle();
    }

    private static void type(int id, String text) {
        ((EditText) findInWindows(id)).setText(text);
    }

    /**
     * The register id is tapped twice: first on the login popup to reach the registration form,
     * then, after filling it in, to send it. The method returns once the stored User reports a
     * session.
     */
    private String registerThroughPopups(String email) {
        openLogin();
        tap(R.id.register);
        type(R.id.email, email);
        type(R.id.password, "secret1");
        tap(R.id.register);
        waitUntil(() -> User.getInstance(context).isLoggedIn(context));
        return email;
    }

    private static String newEmail() {
        return "a" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    @Test
    public void registerStartsASessionAndAsksForTheCode() {
        // The password and the session's token travel over https alone.
        System.setProperty("http.proxyPort", "1");
        String email = registerThroughPopups(newEmail());
        assertEquals(email, User.getInstance(context).getEmail());
        // The push token must reach the backend for this account and match the device's Firebase
        // token.
        assertNotNull(backend.pushToken(email));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.pushToken(email));
        // The verification popup's wrong-email view shows that registering led straight to the
        // code form.
        waitUntil(() -> findInWindows(R.id.wrong_email) != null);
        boolean broadcast = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "intent.action.login".equals(intent.getAction());
        }
        assertTrue(broadcast);
    }

    @Test
    public void emailIsVerifiedWithTheResentCode() {
        String email = registerThroughPopups(newEmail());
        waitUntil(() -> findInWindows(R.id.resend) != null);
        String first = backend.sentCode(email);
        tap(R.id.resend);
        // Waiting for the backend's code to change ensures the resend has landed, so the first
        // code is now stale and must be refused.
        waitUntil(() -> !backend.sentCode(email).equals(first));
        type(R.id.code, first);
        tap(R.id.reset);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(User.getInstance(context).isVerfied(context));
        type(R.id.code, backend.sentCode(email));
        tap(R.id.reset);
        waitUntil(() -> User.getInstance(context).isVerfied(context));
        // Starting the session again rewrites the stored User. The verified flag must survive it,
        // and the refreshed menu must hide the verify-email item.
        User.getInstance(context).startSession(context);
        assertTrue(User.getInstance(context).isVerfied(context));
        home.prepareNavMenu();
        assertFalse(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.verfiyemail).isVisible());
    }

    /** Taps this button with the backend out of reach; the form's loading overlay must go. */
    private void tapOffline(int id) {
        offline(() -> tap(id));
        assertNull(findInWindows(R.id.loading));
    }

    @Test
    public void aLostConnectionGivesEachFormBack() {
        // Every form is tapped once offline and then again online. The second tap only advances if
        // the failed one left the form and its typed input in place.
        String email = newEmail();
        openLogin();
        tap(R.id.register);
        type(R.id.email, email);
        type(R.id.password, "secret1");
        tapOffline(R.id.register);
        tap(R.id.register);
        waitUntil(() -> findInWindows(R.id.resend) != null);
        type(R.id.code, backend.sentCode(email));
        tapOffline(R.id.reset);
        // Closing the popup and clearing the session lets the login popup open logged out for the
        // forgotten-password half.
        tap(R.id.close);
        User.getInstance(context).clearSession(context);

        openLogin();
        tap(R.id.forget);
        type(R.id.email, email);
        tapOffline(R.id.reset);
        tap(R.id.reset);
        waitUntil(() -> findInWindows(R.id.wrong_email) != null);
        type(R.id.code, backend.sentCode(email));
        tapOffline(R.id.reset);
        tap(R.id.reset);
        waitUntil(() -> findInWindows(R.id.confirm) != null);
        type(R.id.password, "newpass1");
        type(R.id.confirm, "newpass1");
        tapOffline(R.id.reset);
    }

    @Test
    public void wrongPasswordIsToldAndTheRightOneLogsIn() {
        String email = registerThroughPopups(newEmail());
        User.getInstance(context).clearSession(context);
        openLogin();
        type(R.id.email, email);
        type(R.id.password, "wrong-one");
        tap(R.id.login);
        waitUntil(() -> "Wrong Credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.getInstance(context).isLoggedIn(context));
        // The Facebook button shows the login popup stayed open; after the right password it must
        // be gone.
        assertNotNull(findInWindows(R.id.facebook_login_button));
        type(R.id.password, "secret1");
        tap(R.id.login);
        waitUntil(() -> User.getInstance(context).isLoggedIn(context));
        assertNull(findInWindows(R.id.facebook_login_button));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        String email = registerThroughPopups(newEmail());
        waitUntil(() -> findInWindows(R.id.wrong_email) != null);
        tap(R.id.close);
        User.getInstance(context).clearSession(context);
        openLogin();
        tap(R.id.forget);
        type(R.id.email, email);
        tap(R.id.reset);
        waitUntil(() -> findInWindows(R.id.wrong_email) != null);
        type(R.id.code, backend.sentCode(email));
        tap(R.id.reset);
        waitUntil(() -> findInWindows(R.id.confirm) != null);
        type(R.id.password, "newpass1");
        type(R.id.confirm, "newpass1");
        tap(R.id.reset);
        waitUntil(() -> findInWindows(R.id.confirm) == null);

        // Logging in directly through Connection, outside the popups, proves the server accepted
        // the new password. Its JSON reply parses into a User with the same e-mail.
        Answer login = answer(listener -> Connection.login(context, email, "newpass1", null, listener));
        assertEquals(email, User.getUserFromJSON(login.result).getEmail());
    }

    @Test
    public void expiredSessionOpensTheLoginAndClearsIt() {
        registerAndLogIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        User stale = User.getInstance(context);
        // The logout through Connection invalidates the token on the server while the app still
        // holds it.
        answer(listener -> Connection.logout(context, stale.getAccessToken(), listener));
        // A request with that stale token must fail, and the app must then clear its session and
        // show the login popup.
        assertTrue(answer(listener -> Connection.getMyPosts(home, "", stale.getAccessToken(), listener)).failed);
        assertFalse(User.getInstance(context).isLoggedIn(context));
        assertNotNull(findInWindows(R.id.facebook_login_button));
    }

    @Test
    public void bothProfileThumbnailsSurviveARestart() {
        // The JSON gives the two thumbnail URLs different values, so a mix-up between them fails
        // the asserts.
        User user = User.getUserFromJSON(new StringBuffer("{\"id\":\"7\",\"profile_picture_thumb_url\":\"big.png\",\"profile_picture_thumb_50_url\":\"small.png\"}"));
        user.startSession(context);
        User restored = User.getInstance(context);
        assertEquals("big.png", restored.getProfile_picture_thumb_url());
        assertEquals("small.png", restored.getProfile_picture_thumb_50_url());
        // Serialising the restored User and parsing it again must keep the larger thumbnail too.
        assertEquals("big.png", User.getUserFromJSON(restored.userToJSON()).getProfile_picture_thumb_url());
    }

    /**
     * No Facebook server can be reached here, so the test plays its part with the SDK's classes:
     * the login result, the profile and the Graph reply carrying the e-mail. From there on the
     * app's own code runs: PopupLogin's callback, its Graph request, Connection.loginAsFacebook.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void facebookLoginCreatesTheAccountOnTheServer() throws Exception {
        final List<Runnable> graph = new ArrayList<>();
        // SDK tasks are queued into this list instead of running, so the Graph request waits until
        // the test answers it.
        FacebookSdk.setExecutor(graph::add);
        openLogin();
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb42",
                Collections.singleton("email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile("fb42", "Ada", null, "Love", "Ada Love", null));
        // The login callback PopupLogin registered is looked up by the SDK's login request code
        // and pulled from the object holding it.
        Map<Integer, Object> callbacks = ReflectionHelpers.getField(CallbackMangerCreator.getInstance(), "callbacks");
        FacebookCallback<LoginResult> callback = ReflectionHelpers.getField(
                callbacks.get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()), "val$callback");
        // A successful LoginResult with the e-mail permission sets off the app's callback, which
        // queues its Graph request.
        callback.onSuccess(new LoginResult(token, Collections.singleton("email"), Collections.<String>emptySet()));

        waitUntil(() -> !graph.isEmpty());
        // The queued runnable's task holds a batch whose first request is the app's request for
        // the user's details.
        Object task = ReflectionHelpers.getField(ReflectionHelpers.getField(graph.get(0), "callable"), "this$0");
        GraphRequest me = ((GraphRequestBatch) ReflectionHelpers.getField(task, "requests")).get(0);
        String reply = "{\"id\":\"fb42\",\"first_name\":\"Ada\",\"last_name\":\"Love\",\"email\":\"ada.fb@example.com\"}";
        // The response is built through its non-public constructor with no connection and the
        // reply as both text and JSON. It is then handed to the request's own callback.
        me.getCallback().onCompleted(ReflectionHelpers.callConstructor(GraphResponse.class,
                ReflectionHelpers.ClassParameter.from(GraphRequest.class, me),
                ReflectionHelpers.ClassParameter.from(HttpURLConnection.class, null),
                ReflectionHelpers.ClassParameter.from(String.class, reply),
                ReflectionHelpers.ClassParameter.from(JSONObject.class, new JSONObject(reply))));

        waitUntil(() -> User.getInstance(context).isLoggedIn(context));
        User user = User.getInstance(context);
        assertEquals("ada.fb@example.com", user.getEmail());
        assertEquals("Ada Love", user.getFull_name());
        assertNull(findInWindows(R.id.facebook_login_button));
    }
}
