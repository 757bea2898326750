/*
 * Sends this app's requests to its REST API in the background and hands each result to an
 * AsyncTaskListener. Every static helper builds a URL from an endpoint constant, fills :id
 * placeholders and query parameters (often access-token), puts any body fields in a JSONObject,
 * and starts a new ConnectionAsync. ConnectionAsync's doInBackground form-encodes the JSON for
 * POST, reads the response body and sets its error flag on a non-200 status or any exception.
 * onPostExecute then reads that flag on the main thread: a failure with no body goes to
 * onInternetConnectionFailed, a failure with a body goes to onError (after a re-login prompt and
 * session clear on 401), and success goes to onTaskComplete.
 */
package Api;

import Popups.PopupLogin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {

    //USERS
    public static final String BASE_URL = "https://api.stripapp.example/v1/";
    public static final String LOGIN = "https://api.stripapp.example/v1/user/login"; //POST
    public static final String LOGOUT = "https://api.stripapp.example/v1/user/logout"; //POST
    public static final String REGISTER = "https://api.stripapp.example/v1/user/register";//POST
    public static final String FORGET_PASSWORD = "https://api.stripapp.example/v1/user/forgot-password"; //POST
    public static final String VERIFY_CODE = "https://api.stripapp.example/v1/user/verify-code";//POST
    public static final String NEW_PASSWORD = "https://api.stripapp.example/v1/user/reset-password";//POST
    public static final String VERIFY_EMAIL = "https://api.stripapp.example/v1/user/verify-email";
    public static final String CHECKING_QUOTA = "https://api.stripapp.example/v1/user/check-quota";//GET
    public static final String GET_CATEGORY = "https://api.stripapp.example/v1/categories";
    public static final String PACKAGES = "https://api.stripapp.example/v1/store/packages";
    /**
     * Constants containing :id are templates; helpers fill them with String.replace, which
     * replaces every occurrence, so PREVIEW_PACKAGE with id "7" becomes .../store/7/preview.
     */
    public static final String PREVIEW_PACKAGE = "https://api.stripapp.example/v1/store/:id/preview";
    public static final String LOGIN_FACEBOOK = "https://api.stripapp.example/v1/user/facebook-login";
    public static final String UNFOLLOW_OTHER_USER="https://api.stripapp.example/v1/users/:id/unfollow";
    public static final String FOLLOW_OTHER_USER="https://api.stripapp.example/v1/users/:id/follow";
    public static final String REPORT_OTHER_USER="https://api.stripapp.example/v1/users/:id/report";

    public static final String BLOCK_LIST="https://api.stripapp.example/v1/users/blocked";
    public static final String BLOCK_OTHER_USER="https://api.stripapp.example/v1/users/:id/block";
    public static final String UNBLOCK_OTHER_USER="https://api.stripapp.example/v1/users/:id/unblock";
    public static final String GET_USER_FOLLOWINGS="https://api.stripapp.example/v1/users/:id/followings";
    public static final String GET_USER_FOLLOWERS="https://api.stripapp.example/v1/users/:id/followers";
    public static final String SEARCH_USERS="https://api.stripapp.example/v1/users/search";

    public static final String DELETE_COMMENT="https://api.stripapp.example/v1/comics/delete-comment/:id";
    public static final String UPDATE_ACCESSTOKEN="https://api.stripapp.example/v1/me/regid";


    public static final String UPLOAD_PICTURE = "https://api.stripapp.example/v1/me/picture";
    public static final String EDIT_PROFILE = "https://api.stripapp.example/v1/me";

    public static final String GET_PROFILE_POSTS = "https://api.stripapp.example/v1/me/comics";
    public static final String OTHER_USER_PROFILE = "https://api.stripapp.example/v1/users/:id";
    public static final String OTHER_USER_POST = "https://api.stripapp.example/v1/users/:id/comics";

    public static final String RESEND_VERIFICATION_CODE = "https://api.stripapp.example/v1/user/resend-email-verification-code";
    public static final String RESEND_PASSWORD_CODE = "https://api.stripapp.example/v1/user/resend-password-reset-code";



    //COMICS
    public static final String PUBLISH = "https://api.stripapp.example/v1/comics/upload";
    public static final String GET_COMICS = "https://api.stripapp.example/v1/comics/new";
    public static final String GET_FEATURED = "https://api.stripapp.example/v1/comics/featured";
    public static final String GET_FEEDS = "https://api.stripapp.example/v1/comics/feed";

    public static final String LIKE_COMIC = "https://api.stripapp.example/v1/comics/:id/like";
    public static final String UNLIKE_COMIC = "https://api.stripapp.example/v1/comics/:id/unlike";
    public static final String DISLIKE_COMIC = "https://api.stripapp.example/v1/comics/:id/dislike";
    public static final String UNDISLIKE_COMIC = "https://api.stripapp.example/v1/comics/:id/undislike";
    public static final String GET_COMIC_COMMENTS = "https://api.stripapp.example/v1/comics/:id/comments";
    public static final String COMMENT_COMIC = "https://api.stripapp.example/v1/comics/:id/comment";
    public static final String REPORT_COMIC = "https://api.stripapp.example/v1/comics/:id/report";
    public static final String DELETE_COMIC = "https://api.stripapp.example/v1/comics/:id/delete";
    public static final String COMIC_BY_ID = "https://api.stripapp.example/v1/comic/:id";


    /**
     * doInBackground compares the request method with POST using equals; only POST writes a body,
     * so any other method sends the JSON fields nowhere and GET parameters must be in the URL.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";


    /**
     * One-shot raw AsyncTask: doInBackground ignores its params and reads the fields set by the
     * constructor, returning a StringBuffer holding the response body, or null.
     */
    public static class ConnectionAsync extends AsyncTask {
        AsyncTaskListener listener;
        String url;
        String method;
        JSONObject json;
        /**
         * 0 or 1; doInBackground sets it to 1 on any exception, including the one it throws for a
         * non-200 status, and onPostExecute reads it after doInBackground has finished.
         */
        int error;
        Context context;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object o) {
            // Each failure path ends in exactly one listener callback, so the caller must handle
            // both onInternetConnectionFailed and onError.
            if (error == 1) {


                // o is null when the failure came before a response buffer was created, for
                // example when the connection could not be opened or timed out, so the failure is
                // reported as a connectivity problem.
                if (o == null) {

                    Toast.makeText(context,"Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                    listener.onInternetConnectionFailed();


                    } else {


                        // Error resolves to a class in this package, not java.lang.Error, and
                        // parses the error body read from the error stream; its status is compared
                        // with 401.
                        Error error=Error.getErrorFromJSON(o);
                       // On 401 the user sees a toast, a login popup is tried with a throwaway
                       // TextView as its anchor, and the stored session is cleared; an exception
                       // from the popup is swallowed so the session clear and onError still run.
                       if(error.getStatus()==HttpURLConnection.HTTP_UNAUTHORIZED){
                           Toast.makeText(context,"Session Expired Please Re-login", Toast.LENGTH_LONG).show();
                           Log.i("Connection",context.getClass().getSimpleName());
                           try{
                               PopupLogin popupLogin= new PopupLogin(context);
                               popupLogin.show(new TextView(context));
                           }
                           catch (Exception e){

                           }

                           User.getInstance(context).clearSession(context);

                       }
                        // Runs for every failure that has a body, 401 included, so listeners
                        // receive the raw error text.
                        listener.onError(o);
                }
            } else {

                // An exception thrown inside the listener's onTaskComplete, such as a parse
                // failure, is caught and reported through onInternetConnectionFailed instead of
                // crashing the main thread.
                try {
                    listener.onTaskComplete(o);
                }
                catch (Exception e){
                    listener.onInternetConnectionFailed();
                }

            }
            // Clears the flag after the callbacks have run, so it is 0 again once the result has
            // been dispatched.
            error = 0;
            super.onPostExecute(o);

        }

        public ConnectionAsync(JSONArray json, String Url, Context activity, AsyncTaskListener l) {

        }

        /**
         * The constructor that is called from every helper; json must not be null for POST because
         * doInBackground iterates its keys, while for GET it is never read.
         */
        public ConnectionAsync(Context context, JSONObject json, String url, AsyncTaskListener l, String method) {
            this.listener = l;
            this.json = json;
            this.url = url;
            this.method = method;
            error = 0;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Stays null unless a response or error stream was opened, which is how onPostExecute
            // tells connectivity failures from server errors.
            StringBuffer response = null;

            try {

                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod(this.method);
                // 50000 ms, so both connecting and each read may wait up to 50 seconds before a
                // timeout exception marks the task as failed.
                con.setConnectTimeout(50000);
                con.setReadTimeout(50000);

                con.setRequestProperty("User-Agent", "Mozila/5.0");

                // doInput and doOutput let the connection send a body and read the reply; a GET
                // skips this block and only opens and reads.
                if (method.equals(POST)) {
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    // Form-encode the JSON fields as the request body
                    Iterator<String> iter = json.keys();
                    String data = "";
                    boolean firstiter = true;
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            // firstiter keeps "&" off the first pair, so pairs are separated but
                            // the body never starts with "&".
                            if (!firstiter) {
                                data += "&";
                            }
                            Object value = json.get(key);
                            data += URLEncoder.encode(key, "UTF-8");
                            data += "=";
                            // value.toString() makes numbers such as category_id text, for example
                            // 4 becomes "4".
                            data += URLEncoder.encode(value.toString(), "UTF-8");
                            firstiter = false;
                        } catch (JSONException e) {
                            // Something went wrong!
                        }
                    }
                    // URLEncoder output is ASCII, so the default-charset byte count equals the
                    // UTF-8 bytes written below; an empty body skips fixed-length mode and leaves
                    // the connection's default body handling.
                    if (!data.isEmpty()) {
                        con.setFixedLengthStreamingMode(data.getBytes().length);
                    }


                    // Closing the writer and stream finishes the body before getResponseCode below
                    // waits for the server's reply.
                    OutputStream out = new BufferedOutputStream(con.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                    writer.write(data);
                    writer.flush();
                    writer.close();
                    out.close();
                }
                // Reading the status code completes the exchange, and the result selects the input
                // stream or the error stream.
                int responseCode = con.getResponseCode();

                Log.v("code", responseCode + "");

                // Only exactly 200 counts as success; any other status, 201 and 204 included,
                // takes the error branch and sets the error flag.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    response = new StringBuffer();

                    // readLine strips line breaks, so a multi-line body is joined into one line;
                    // JSON bodies still parse the same.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    Log.v("tag", response.toString());

                }

                else {
                    // The error body is kept so that onPostExecute can pass it to
                    // Error.getErrorFromJSON and to onError.
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    Log.v("tag", response.toString());



                    Log.v("tag", response.toString());
                    // Throwing here sends control to the catch, which sets error to 1 while
                    // response keeps the error body, so onPostExecute takes the onError path with
                    // a non-null result.
                    throw new Exception();

                }

            } catch (Exception e) {

                Log.v("err", e.toString());
                // Every failure, from URL parsing to a timeout or a non-200 status, ends up here
                // and is reported only through this flag.
                error = 1;
            }

            // Returns the success body, the error body, or null; error tells onPostExecute which
            // of them it holds.
            return response;
        }
    }


    /**
     * Login always sends platform "android"; regid is added only when id is not null, so a login
     * without a registration id still works.
     */
    public static void login(Context context, String username, String password, String id, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("username", username);
            object.put("password", password);
            object.put("platform", "android");


            if(id!=null) {

                object.put("regid", id);
                Log.i("ddd", id);
            }

            // execute() takes no arguments here because the task keeps its URL, method and body in
            // fields; the result arrives on the main thread in onPostExecute.
            ConnectionAsync async = new ConnectionAsync(context, object, LOGIN, listener, POST);
            async.execute();
        } catch (JSONException e) {

        }
    }

    /**
     * POST with an empty JSONObject, so the body is empty and the access token in the query string
     * carries the whole request.
     */
    public static void logout(Context context, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, LOGOUT + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Unlike login, platform is sent only together with regid, so a registration without an id
     * sends just email and password.
     */
    public static void register(Context context, String email, String password, String id, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("password", password);
            if(id!=null) {

                object.put("regid", id);
                object.put("platform", "android");

                Log.i("ddd", id);
            }
            ConnectionAsync async = new ConnectionAsync(context, object, REGISTER, listener, POST);



            async.execute();
        } catch (JSONException e) {

        }
    }

    /**
     * Starts the password-reset sequence; the server's code is then checked with verfiyCode and
     * applied with resetPassword, each sending the same email.
     */
    public static void forgetPassword(Context context, String email, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            ConnectionAsync async = new ConnectionAsync(context, object, FORGET_PASSWORD, listener, POST);
            async.execute();
        } catch (JSONException e) {

        }
    }

    public static void verfiyCode(Context context, String email, String code, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("code", code);
            ConnectionAsync async = new ConnectionAsync(context, object, VERIFY_CODE, listener, POST);
            async.execute();
        } catch (JSONException e) {

        }
    }

    /**
     * Sends email, the code and the new password together, so the code must still be valid at the
     * time of this call.
     */
    public static void resetPassword(Context context, String email, String code, String password, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("code", code);
            object.put("password", password);
            ConnectionAsync async = new ConnectionAsync(context, object, NEW_PASSWORD, listener, POST);
            async.execute();
        } catch (JSONException e) {

        }
    }

    /**
     * Mixes transports: email and code go in the form body, while the access token goes in the
     * query string.
     */
    public static void verfiyEmail(Context context, String email, String code, String acessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("code", code);
            Log.v("TAG", VERIFY_EMAIL);
            ConnectionAsync async = new ConnectionAsync(context, object, VERIFY_EMAIL + "?access-token=" + acessToken, listener, POST);
            async.execute();
        } catch (JSONException e) {

        }

    }

    /**
     * GET with an empty JSONObject; the token is the only parameter and it travels in the URL.
     */
    public static void checkingQuota(Context context, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, CHECKING_QUOTA + "?access-token=" + accessToken, listener, GET);
            async.execute();
        } catch (Exception e) {

        }
    }

    public static void getCategories(Context context, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, GET_CATEGORY + "?access-token=" + accessToken, listener, GET);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * The one-argument URLEncoder.encode uses the platform default charset, which is UTF-8 on
     * Android, so "a b" becomes a+b.
     */
    public static void getMyPosts(Context context, String to, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, GET_PROFILE_POSTS + "?access-token=" + accessToken + "&to=" + URLEncoder.encode(to)
                    , listener, GET);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * link must be a URL without a query string, because "?to=" is appended directly; the token is
     * added only when the user is logged in, otherwise the request is anonymous.
     */
    public static void loadPostWithLink(Context context, String to, String link, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            User user = User.getInstance(context);


            String getUrl = link + "?to=" + URLEncoder.encode(to);
            if (user.isLoggedIn(context)) {
                getUrl = getUrl + "&access-token=" + user.getAccessToken();
            }

            ConnectionAsync async = new ConnectionAsync(context,
                    object, getUrl
                    , listener, GET);
            async.execute();
        } catch (Exception e) {

        }

    }


    /**
     * Logged-out users get the same list without a token; when logged in the URL is rebuilt with
     * the token appended after to.
     */
    public static void getPosts(Context context, String to, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            User user = User.getInstance(context);


            String getUrl = GET_COMICS + "?to=" + URLEncoder.encode(to);
            if (user.isLoggedIn(context)) {
                getUrl = GET_COMICS + "?to=" + URLEncoder.encode(to) + "&access-token=" + user.getAccessToken();


            }

            ConnectionAsync async = new ConnectionAsync(context,
                    object, getUrl
                    , listener, GET);
            async.execute();
        } catch (Exception e) {

        }

    }

    /**
     * Same URL scheme as getPosts against the featured endpoint: to first, then the token only for
     * a logged-in user.
     */
    public static void getFeatured(Context context, String to, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            User user = User.getInstance(context);


            String getUrl = GET_FEATURED + "?to=" + URLEncoder.encode(to);
            if (user.isLoggedIn(context)) {
                getUrl = GET_FEATURED + "?to=" + URLEncoder.encode(to) + "&access-token=" + user.getAccessToken();


            }

            ConnectionAsync async = new ConnectionAsync(context,
                    object, getUrl
                    , listener, GET);
            async.execute();
        } catch (Exception e) {

        }

    }

    public static void getFeeds(Context context, String to, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            User user = User.getInstance(context);

            String getUrl = GET_FEEDS + "?to=" + URLEncoder.encode(to);
            if (user.isLoggedIn(context)) {
                getUrl = GET_FEEDS + "?to=" + URLEncoder.encode(to) + "&access-token=" + user.getAccessToken();
            }

            ConnectionAsync async = new ConnectionAsync(context,
                    object, getUrl
                    , listener, GET);
            // Logs the URL without the access-token parameter, even when it is part of the
            // request.
            Log.v("tag", GET_FEEDS + "?to=" + URLEncoder.encode(to));
            async.execute();
        } catch (Exception e) {

        }

    }

    /**
     * base64 is sent as given in the image field; this helper does no encoding of its own, but the
     * form encoding later escapes characters such as + and /.
     */
    public static void uploadPicture(Context context, String base64, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("image", base64);


            ConnectionAsync async = new ConnectionAsync(context, object, UPLOAD_PICTURE + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * All three profile fields are put into the body even when null; the org.json put with a null
     * value removes the key, so that field is left out.
     */
    public static void editProfile(Context context, String fullname, String username, String password, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("fullname", fullname);
            object.put("password", password);
            object.put("username", username);


            ConnectionAsync async = new ConnectionAsync(context, object, EDIT_PROFILE + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (JSONException e) {

        }
    }

    public static void getAvailablePackages(Context context, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            // Asks for 15 packages per page through the per-page parameter; no page number is
            // sent.
            ConnectionAsync async = new ConnectionAsync(context, object, PACKAGES + "?per-page=15", listener, GET);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * The link is requested unchanged, so any query parameters or token must already be in it.
     */
    public static void loadWithLink(Context context, String link, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, link, listener, GET);
            async.execute();
        } catch (Exception e) {

        }
    }


    public static void previewPackage(Context context, String id, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            // n is the current time in milliseconds, so each call requests a different URL and an
            // HTTP cache keyed by URL cannot return an earlier response.
            ConnectionAsync async = new ConnectionAsync(context, object, PREVIEW_PACKAGE.replace(":id", id) + "?n=" + System.currentTimeMillis(), listener, GET);
            async.execute();
        } catch (Exception e) {

        }
    }


    /**
     * Sends the Facebook profile data and token in the body; as in register, regid and platform
     * are added only when id is not null.
     */
    public static void loginAsFacebook(Context context, String email, String name, String fb_id,
                                       String accessToken, String picture, String picture_thumb, String picture_thumb_50,
                                       String id, AsyncTaskListener listener) {

        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("facebook_id", fb_id);
            object.put("access_token", accessToken);
            object.put("picture", picture);
            object.put("picture_thumb", picture_thumb);
            object.put("picture_thumb_50", picture_thumb_50);
            object.put("name", name);

            if(id!=null) {

                object.put("regid", id);
                object.put("platform", "android");
                Log.i("ddd", id);
            }


            ConnectionAsync async = new ConnectionAsync(context, object, LOGIN_FACEBOOK, listener, POST);
            async.execute();
        } catch (JSONException e) {

        }


    }

    /**
     * No try block is needed because nothing here throws JSONException; the id goes into the path
     * and n and the token into the query, with an empty body.
     */
    public static void likePost(Context context, String post_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        ConnectionAsync async = new ConnectionAsync(context, object, LIKE_COMIC.replace(":id"
                , post_id) + "?n=" + System.currentTimeMillis() + "&access-token=" + accessToken, listener, POST);
        async.execute();
    }

    /**
     * Same shape as likePost against the unlike endpoint; to remove a like the caller must choose
     * this call rather than calling likePost again.
     */
    public static void unLikePost(Context context, String post_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        ConnectionAsync async = new ConnectionAsync(context, object
                , UNLIKE_COMIC.replace(":id", post_id) + "?n=" + System.currentTimeMillis() + "&access-token=" + accessToken, listener, POST);
        async.execute();
    }

    /**
     * Same shape as likePost against the dislike endpoint; the id, timestamp and token are placed
     * in the same positions.
     */
    public static void dislikePost(Context context, String post_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        ConnectionAsync async = new ConnectionAsync(context, object
                , DISLIKE_COMIC.replace(":id", post_id) + "?n=" + System.currentTimeMillis() + "&access-token=" + accessToken, listener, POST);
        async.execute();
    }

    /**
     * Removes a dislike; the pair dislikePost/undisLikePost mirrors likePost/unLikePost.
     */
    public static void undisLikePost(Context context, String post_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        ConnectionAsync async = new ConnectionAsync(context, object
                , UNDISLIKE_COMIC.replace(":id", post_id) + "?n=" + System.currentTimeMillis() + "&access-token=" + accessToken, listener, POST);
        async.execute();
    }

    /**
     * No access token is sent, so comments are fetched anonymously; the timestamp keeps each URL
     * distinct.
     */
    public static void getCommentsOnPost(Context context, String post_id, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, GET_COMIC_COMMENTS.replace(":id", post_id) + "?n=" + System.currentTimeMillis(), listener, GET);
            async.execute();
        } catch (Exception e) {
        }
    }

    /**
     * The comment text is the only body field and is form-encoded, so "hi & bye" arrives as
     * comment=hi+%26+bye.
     */
    public static void commentOnPost(Context context, String post_id, String text, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("comment", text);
            ConnectionAsync async = new ConnectionAsync(context, object, COMMENT_COMIC.replace(":id", post_id)
                    + "?n=" + System.currentTimeMillis() + "&access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Empty-body POST; the post id in the path and the token in the query string identify the
     * report.
     */
    public static void reportPost(Context context, String post_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, REPORT_COMIC.replace(":id", post_id)
                    + "?n=" + System.currentTimeMillis() + "&access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }

    }

    /**
     * Empty-body POST to the delete endpoint, built the same way as reportPost.
     */
    public static void deletePost(Context context, String post_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, DELETE_COMIC.replace(":id", post_id)
                    + "?n=" + System.currentTimeMillis() + "&access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }


    /**
     * Needs the access token of the account being verified; no email is sent.
     */
    public static void resendVerificationCode(Context context, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            ConnectionAsync async = new ConnectionAsync(context, object, RESEND_VERIFICATION_CODE + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Sends only the email, without a token, because this is part of the password-reset sequence
     * and the user is not logged in.
     */
    public static void resendPasswordCode(Context context, String email, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            ConnectionAsync async = new ConnectionAsync(context, object, RESEND_PASSWORD_CODE, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }


    /**
     * The token, when present, is the first query parameter, so it is joined with "?", whereas
     * getUserPosts appends it with "&" after to.
     */
    public static void getUserProfile(Context context, String id, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {
            User user = User.getInstance(context);


            String link = OTHER_USER_PROFILE.replace(":id", id);
            if (user.isLoggedIn(context)) {
                link += "?access-token=" + user.getAccessToken();
            }
            Log.i("TA", OTHER_USER_PROFILE.replace(":id", id));
            ConnectionAsync async = new ConnectionAsync(context, object, link, listener, GET);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * to is encoded before the token is added, so the token follows as a second parameter only for
     * a logged-in user.
     */
    public static void getUserPosts(Context context, String to, String id, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {
            User user = User.getInstance(context);


            String link = OTHER_USER_POST.replace(":id", id) + "?to=" + URLEncoder.encode(to);
            if (user.isLoggedIn(context)) {
                link += "&access-token=" + user.getAccessToken();
            }
            Log.i("TA", OTHER_USER_POST.replace(":id", id) + "?to=" + URLEncoder.encode(to));
            ConnectionAsync async = new ConnectionAsync(context, object, link, listener, GET);
            async.execute();
        } catch (Exception e) {

        }
    }


    /**
     * Empty-body POST; the target user's id is in the path and the acting user is identified by
     * the token.
     */
    public static void followUser(Context context, String user_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, FOLLOW_OTHER_USER.replace(":id", user_id)
                    + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Mirror of followUser against the unfollow endpoint.
     */
    public static void unfollowUser(Context context, String user_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, UNFOLLOW_OTHER_USER.replace(":id", user_id)
                    + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Empty-body POST to the report endpoint for another user.
     */
    public static void reportUser(Context context, String user_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, REPORT_OTHER_USER.replace(":id", user_id)
                    + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Empty-body POST; unBlockUser reverses it and getBlockedUser lists the result.
     */
    public static void blockUser(Context context, String user_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, BLOCK_OTHER_USER.replace(":id", user_id)
                    + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }


    /**
     * Mirror of blockUser against the unblock endpoint.
     */
    public static void unBlockUser(Context context, String user_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, UNBLOCK_OTHER_USER.replace(":id", user_id)
                    + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }


    /**
     * GET of the current user's blocked list; the token alone tells the server whose list it is.
     */
    public static void getBlockedUser(Context context, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, BLOCK_LIST
                    + "?access-token=" + accessToken, listener, GET);
            async.execute();
        } catch (Exception e) {

        }

    }

    /**
     * GET with the user id in the path; the token is sent even though the list belongs to another
     * user.
     */
    public static void getUserFollowings(Context context, String user_id, String accessToken,
                                         AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, GET_USER_FOLLOWINGS.replace(":id", user_id)
                    + "?access-token=" + accessToken, listener, GET);
            async.execute();
        } catch (Exception e) {

        }

    }

    /**
     * Same shape as getUserFollowings for the followers list.
     */
    public static void getUserFollowers(Context context, String user_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, GET_USER_FOLLOWERS.replace(":id", user_id)
                    + "?access-token=" + accessToken, listener, GET);
            async.execute();
        } catch (Exception e) {

        }


    }


    /**
     * comment_id is an int and is turned into text with ""+comment_id, so 42 gives
     * .../delete-comment/42.
     */
    public static void deleteComment(Context context, int comment_id, String accessToken, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {

            ConnectionAsync async = new ConnectionAsync(context, object, DELETE_COMMENT.replace(":id",""+comment_id)
                    + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {

        }


    }


    /**
     * Posts the push registration id with platform "android" for the logged-in user, separately
     * from the regid that login and register can send.
     */
    public static void sendRegistrationToServer(Context context, String accessToken,
                                                String regid, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();

        try {
            object.put("platform","android");
            object.put("regid",regid);
            ConnectionAsync async = new ConnectionAsync(context, object, UPDATE_ACCESSTOKEN+ "?access-token=" + accessToken
                   , listener, POST);
            async.execute();
        } catch (Exception e) {

        }
    }


    /**
     * Uploads the comic file at link ("JPEG" or "GIF") as a data URI with its description, tags and
     * category.
     */
    public static void publish(Context context, String link, String type, String description, String tags,
                               int categoryId, String accessToken, AsyncTaskListener listener) {
        // The whole file is read into memory before encoding; a missing file makes FileInputStream
        // throw, and publish is the only helper whose catch reports a local failure to the
        // listener, through onInternetConnectionFailed.
        JSONObject object = new JSONObject();
        try {
            byte[] bytes = new byte[(int) new File(link).length()];
            DataInputStream in = new DataInputStream(new FileInputStream(link));
            in.readFully(bytes);
            in.close();
            // "GIF" in any case selects image/gif and any other type selects image/jpeg; NO_WRAP
            // keeps the Base64 text on one line, and a 3-byte file becomes 4 Base64 characters.
            String mime = type.equalsIgnoreCase("GIF") ? "image/gif" : "image/jpeg";
            object.put("image", "data:" + mime + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
            // type is sent in lower case, so "GIF" becomes "gif", and category_id is sent as its
            // decimal text by the form encoding.
            object.put("type", type.toLowerCase());
            object.put("description", description);
            object.put("tags", tags);
            object.put("category_id", categoryId);
            ConnectionAsync async = new ConnectionAsync(context, object, PUBLISH + "?access-token=" + accessToken, listener, POST);
            async.execute();
        } catch (Exception e) {
            listener.onInternetConnectionFailed();
        }
    }

    /**
     * The token is appended as given, with no logged-in check, unlike getUserProfile.
     */
    public static void getComicByID(Context context, String id, String accessToken, AsyncTaskListener listener) {

        JSONObject object = new JSONObject();

        try {
            Log.i("GET COMIC LINK", COMIC_BY_ID.replace(":id",id));

            ConnectionAsync async = new ConnectionAsync(context, object, COMIC_BY_ID.replace(":id",id)
                    +"?access-token=" + accessToken, listener, GET);
            async.execute();
        } catch (Exception e) {

        }

    }


    public static void searchUsers(Context context, String query, AsyncTaskListener listener) {
        JSONObject object = new JSONObject();
        try {
            // String.valueOf turns a null query into the text "null", so URLEncoder.encode never
            // receives null; the token is added only for a logged-in user.
            String link=SEARCH_USERS+"?q="+URLEncoder.encode(String.valueOf(query));
            User user=User.getInstance(context);
            if(user.isLoggedIn(context)){
                link+="&access-token="+user.getAccessToken();
            }

            ConnectionAsync async = new ConnectionAsync(context, object, link, listener, GET);
            async.execute();

        } catch (Exception e) {

        }
    }
}
