/*
 * Holds one account's profile, follow data and counts, converts it to and from JSON with Gson, and
 * keeps a login session in the private "user" SharedPreferences file. Each session method
 * (isLoggedIn, isVerfied, startSession, clearSession, retriveSession) first stores the given
 * Context and then rebuilds the inner UserPreferance, which reads that Context. Because of this,
 * they also work on an instance that Gson built without a Context. startSession writes the current
 * fields to storage, and retriveSession or getInstance reads them back. Fields changed only in
 * memory reach storage only when startSession runs again.
 */
package Api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class User {


    public static final String ID = "id";
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String FULL_NAME = "fullname";
    public static final String STATUS = "status";
    public static final String STATUS_LABEL = "status_label";
    public static final String PROFILE_PICTURE_URL = "profile_picture_url";
    public static final String PROFILE_PICTURE_THUMB_URL = "profile_picture_thumb_url";
    public static final String PROFILE_PICTURE_THUMB_50_URL = "profile_picture_thumb_50_url";
    public static final String LOCKED = "locked";
    public static final String EMAIL_VERIFIED = "email_verified";
    /**
     * Transient, so Gson neither writes nor reads it; a User from getUserFromJSON has it null
     * until a session method sets it.
     */
    protected transient Context context;
    protected String access_token;
    protected String profile_picture_url;
    protected String profile_picture_thumb_url;
    protected String profile_picture_thumb_50_url;
    protected String id;
    protected String email;
    protected String fullname;
    protected String username;
    protected String password;
    protected String status_label;
    /**
     * Transient and rebuilt by every session method, so it never appears in JSON.
     */
    private transient UserPreferance userPreferance;
    /**
     * Only is_blocked has an initializer, so a User made by a constructor starts with it true
     * until setIs_blocked changes it.
     */
    private boolean is_following,is_blocked = true ,is_follower;
    /**
     * Counts are kept as text; none of them is written to or read from preferences.
     */
    private String followers,followings,posts;


    public void setIs_blocked(boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public void setIs_following(boolean is_following) {
        this.is_following = is_following;
    }

    public void setIs_follower(boolean is_follower) {
        this.is_follower = is_follower;
    }

    public boolean is_blocked() {
        return is_blocked;
    }

    /**
     * Parses followers as a decimal int, adds one and stores it back as text, e.g. "41" becomes
     * "42"; null or non-numeric text throws NumberFormatException.
     */
    public void increseFollowers(){
        int temp =Integer.parseInt(followers);
        temp++;
        followers = ""+temp;
    }

    /**
     * Same round trip going down, e.g. "0" becomes "-1"; it has the same NumberFormatException
     * rule as increseFollowers.
     */
    public void descreseFollwers(){
        int temp =Integer.parseInt(followers);
        temp--;
        followers = ""+temp;
    }

    public boolean is_following() {
        return is_following;
    }

    public boolean is_follower() {
        return is_follower;
    }

    public String getPosts() {
        return posts;
    }

    public String getFollowers() {
        return followers;
    }

    public String getFollowing() {
        return followings;
    }

    public String getFull_name() {
        return fullname;
    }

    protected int locked;
    protected int email_verified;
    protected int status;


    public int getStatus() {
        return status;
    }

    public String getStatus_label() {
        return status_label;
    }

    public int getLocked() {
        return locked;
    }

    public String getProfile_picture_url() {
        return profile_picture_url;
    }

    public String getProfile_picture_thumb_50_url() {
        return profile_picture_thumb_50_url;

    }

    public String getProfile_picture_thumb_url() {
        return profile_picture_thumb_url;

    }



    public int getEmail_verified() {
        return email_verified;
    }





    /**
     * Calls toString on the argument, so any object whose text is JSON works; context and
     * preferences stay null until a session method runs.
     */
    public static User getUserFromJSON(Object object) {
        String json = object.toString();
        Gson gson = new GsonBuilder()
                .create();
        User user = gson.fromJson(json, User.class);
        return user;
    }

    /**
     * Writes every non-transient field, including password and access_token; with Gson defaults,
     * fields that are null are left out.
     */
    public String userToJSON() {
        Gson gson = new GsonBuilder()
                .create();
        String user = gson.toJson(this);
        return user;
    }

    /**
     * With no stored session, the string fields come back empty and the int fields zero.
     */
    public static User getInstance(Context context) {
        User user = new User(context);
        user.retriveSession(context);
        return user;
    }

    /**
     * Changes only the in-memory value; call startSession to persist it.
     */
    public void verfieyEmail() {
        this.email_verified = 1;


    }


    /**
     * Not static, so it reads and writes the enclosing User's fields, and that User's context must
     * be set before it is built.
     */
    class UserPreferance {
        private SharedPreferences preferences;

        public UserPreferance() {
            preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        }

        public void saveInfo() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(ID, id);
            editor.putString(USERNAME, username);
            // The password key is removed instead of written, so a password is never kept in the
            // file.
            editor.remove(PASSWORD);
            editor.putString(EMAIL, email);
            editor.putString(ACCESS_TOKEN, access_token);
            editor.putString(FULL_NAME, fullname);
            editor.putInt(STATUS, status);
            editor.putString(STATUS_LABEL, status_label);
            editor.putInt(LOCKED, locked);
            editor.putString(PROFILE_PICTURE_URL, profile_picture_url);
            editor.putString(PROFILE_PICTURE_THUMB_URL, profile_picture_thumb_url);
            editor.putString(PROFILE_PICTURE_THUMB_50_URL, profile_picture_thumb_50_url);
            editor.putInt(EMAIL_VERIFIED, email_verified);
            // commit writes synchronously, so the data is stored when saveInfo returns.
            editor.commit();

        }

        /**
         * A session is present when a non-empty id is stored; after clear this is false.
         */
        public boolean sessionExist() {
            return !preferences.getString(ID, "").isEmpty();
        }

        /**
         * Any stored non-zero value counts as verified; a missing key reads as 0.
         */
        public boolean verfied() {
            return preferences.getInt(EMAIL_VERIFIED, 0) != 0;
        }


        /**
         * Overwrites the profile fields, using "" or 0 for missing keys; follow flags and counts
         * keep their values.
         */
        public void retriveInfo() {
            username = preferences.getString(USERNAME, "");
            // saveInfo never stores this key, so this normally gives "" and replaces any password
            // held in memory.
            password = preferences.getString(PASSWORD, "");
            access_token = preferences.getString(ACCESS_TOKEN, "");
            fullname = preferences.getString(FULL_NAME, "");
            email = preferences.getString(EMAIL, "");
            id = preferences.getString(ID, "");
            status = preferences.getInt(STATUS, 0);
            status_label = preferences.getString(STATUS_LABEL, "");
            locked = preferences.getInt(LOCKED, 0);
            profile_picture_url = preferences.getString(PROFILE_PICTURE_URL, "");
            profile_picture_thumb_url = preferences.getString(PROFILE_PICTURE_THUMB_URL, "");
            profile_picture_thumb_50_url = preferences.getString(PROFILE_PICTURE_THUMB_50_URL, "");
            email_verified = preferences.getInt(EMAIL_VERIFIED, 0);

        }

        /**
         * Removes every key in the "user" file, not only those saveInfo writes; the in-memory
         * fields are unchanged.
         */
        public void clear() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }


    }



    /**
     * Credentials are kept in memory only; saveInfo later drops the password.
     */
    public User(Context context, String username, String password) {
        this(context);
        this.username = username;
        this.password = password;
    }

    public User(Context context) {
        this.context = context;
        userPreferance = new UserPreferance();
    }


    /**
     * Reads storage, not this object's fields, so the answer reflects the session last saved by
     * any instance.
     */
    public boolean isLoggedIn(Context context) {
        this.context = context;
        userPreferance = new UserPreferance();
        return userPreferance.sessionExist();
    }

    public boolean isVerfied(Context context) {
        this.context = context;
        userPreferance = new UserPreferance();
        return userPreferance.verfied();
    }

    public void startSession(Context context) {
        this.context = context;
        userPreferance = new UserPreferance();
        userPreferance.saveInfo();
    }

    public void clearSession(Context context) {
        this.context = context;
        userPreferance = new UserPreferance();
        userPreferance.clear();
    }


    public void retriveSession(Context context) {
        this.context = context;
        userPreferance = new UserPreferance();
        userPreferance.retriveInfo();


    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }


    public String getAccessToken() {
        return access_token;
    }

}
