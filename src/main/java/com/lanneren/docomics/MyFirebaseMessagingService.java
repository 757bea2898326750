/*
 * Turns an incoming push message into a system notification. onMessageReceived reads the sender
 * user, an integer type and an integer tag from the data map. It fetches the user's thumbnail over
 * HTTP with getBitmapFromURL to use as the large icon. It then builds a two-activity back stack
 * whose top screen depends on the type. The tag is both the PendingIntent request code and the
 * notification id, so a later message with the same tag replaces the earlier one, and decodeBase64
 * is not used on this path.
 */
package com.lanneren.docomics;

import Api.User;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = "MyFirebaseMessaging";
    /**
     * Values matched against the "type" entry of the data payload; any other value leaves the
     * notification without a content intent.
     */
    public final static int TYPE_LIKE = 10;
    public final static int TYPE_DISLIKE = 20;
    public final static int TYPE_COMMENT = 30;
    public final static int TYPE_FOLLOW = 40;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // The "user" entry holds the sender as JSON; follow messages pass this same raw string on
        // to UsersProfile.
        User user = User.getUserFromJSON(remoteMessage.getData().get("user"));
        // Integer.parseInt throws NumberFormatException if "type" or "tag" is absent or is not a
        // decimal number.
        int type = Integer.parseInt(remoteMessage.getData().get("type"));
        int tag = Integer.parseInt(remoteMessage.getData().get("tag"));
        // Blocking network fetch run before the notification is built; on an IOException the
        // bitmap is null.
        Bitmap resource = getBitmapFromURL(user.getProfile_picture_thumb_url());
        // Stays null when the type matches none of the four constants.
        PendingIntent resultPendingIntent = null;
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // homeIntent is the first element of every activities array, so back from the opened
        // screen returns to HomeActivity; the flag clears whatever task the app already had.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        switch (type) {
            case TYPE_COMMENT:
                Intent intentComment = new Intent(this, SingleComicActivity.class);
                intentComment.putExtra("post_id", remoteMessage.getData().get("comic_id"));
                intentComment.putExtra("comment_id", remoteMessage.getData().get("comment_id"));
                // Using the tag as request code keeps PendingIntents for different tags apart, and
                // FLAG_ONE_SHOT lets each one fire once. For example, type 30 with tag 7 opens
                // SingleComicActivity with both the comic id and the comment id.
                resultPendingIntent = PendingIntent.getActivities(this,tag, new Intent[]{homeIntent, intentComment}, PendingIntent.FLAG_ONE_SHOT);
                break;
            case TYPE_DISLIKE:
                Intent intentDis = new Intent(this, SingleComicActivity.class);
                intentDis.putExtra("post_id", remoteMessage.getData().get("comic_id"));
                resultPendingIntent = PendingIntent.getActivities(this,tag, new Intent[]{homeIntent, intentDis}, PendingIntent.FLAG_ONE_SHOT);
                break;
            case TYPE_LIKE:
                Intent intentLike = new Intent(this, SingleComicActivity.class);
                intentLike.putExtra("post_id", remoteMessage.getData().get("comic_id"));
                resultPendingIntent = PendingIntent.getActivities(this,tag, new Intent[]{homeIntent, intentLike}, PendingIntent.FLAG_ONE_SHOT);
                break;
            case TYPE_FOLLOW:
                Intent intent1 = new Intent(this, UsersProfile.class);
                intent1.putExtra("user", remoteMessage.getData().get("user"));
                resultPendingIntent = PendingIntent.getActivities(this,tag, new Intent[]{homeIntent, intent1}, PendingIntent.FLAG_ONE_SHOT);
                break;

        }



        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(resource)
                .setLights(11017031,300,1000)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);
        Notification n;
        // build() exists from API 16 (Jelly Bean); older devices use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            n  = builder.build();
        } else {
            n = builder.getNotification();
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // For example, two messages with tag 5 show a single notification, the second replacing
        // the first, while tag 6 adds a separate one.
        notificationManager.notify(tag, n);
        // Frees the decoded pixels once notify has been called.
        if (resource != null) {
            resource.recycle();
        }
    }
    /**
     * Returns null on any IOException; the stream and connection are closed after a decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        // MalformedURLException is an IOException, so a bad src string also yields null.
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, and that null is
            // returned as well.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Logs the input, decodes the Base64 text with default flags into bytes, then into a bitmap.
     * Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray returns null
     * for bytes that are not an image.
     */
    public Bitmap decodeBase64(String input) {
        Log.v("tt", input + "Aa");
        byte[] decodedBytes = Base64.decode(input, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return bitmap;
    }


}
