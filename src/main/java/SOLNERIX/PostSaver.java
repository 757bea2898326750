/*
 * Caches lists of Post as Gson JSON strings in the private "postsaver" SharedPreferences, one
 * entry per key id. savePostForKey appends to the stored list, replacePostForKey overwrites it on
 * a new background thread, and getPostForKey reads it back. Because replace writes asynchronously,
 * a read made right after it may still see the old list.
 */
package SOLNERIX;

import Api.Post;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PostSaver {
    public final static String TAG = PostSaver.class.getSimpleName();

    SharedPreferences sharedPreferences;
    Gson gson;
    public PostSaver(Context context) {
        sharedPreferences = context.getSharedPreferences("postsaver", Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public void savePostForKey(String id, ArrayList<Post> posts) {
        Type postT = new TypeToken<ArrayList<Post>>() {
        }.getType();

        // A missing key yields "", which Gson turns into null, so it is replaced with an empty
        // list.
        ArrayList<Post> old = gson.fromJson(sharedPreferences.getString(id, ""), postT);
        if (old == null) {
            old = new ArrayList<>();
        }
        // Appends without removing duplicates, so saving the same posts twice stores them twice.
        old.addAll(posts);

        String data = gson.toJson(old, postT);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(id, data);
        // commit writes synchronously on the calling thread.
        editor.commit();

    }

    public void replacePostForKey(final String id, final ArrayList<Post> posts) {
        // Each call starts its own thread, so two close calls may commit in either order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Type postT = new TypeToken<ArrayList<Post>>() {
                }.getType();
                String data = gson.toJson(posts, postT);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString(id, data);
                editor.commit();
            }
        });
        thread.start();
    }

    public ArrayList<Post> getPostForKey(String id) {
        Type postT = new TypeToken<ArrayList<Post>>() {
        }.getType();
        // As in savePostForKey, a missing key gives an empty list. Stored posts are logged one by
        // one.
        ArrayList<Post> old = gson.fromJson(sharedPreferences.getString(id, ""), postT);
        if (old == null) {
            old = new ArrayList<>();
        } else {
            for (Post post: old) {
                Log.i(TAG, post.toString());
            }
        }

        return old;
    }
}
