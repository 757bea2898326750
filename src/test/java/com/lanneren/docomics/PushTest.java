/*
 * Delivers push messages to MyFirebaseMessagingService as a MESSAGING_EVENT intent and inspects
 * the notification it posts. push() first checks that the manifest routes that action to the
 * service, then starts the service and polls the notification manager for a notification whose id
 * is the numeric tag. A comment push (type 30) must open SingleComicActivity with the comic and
 * comment ids above HomeActivity, and a follow push (type 40) must open UsersProfile with the
 * sender's JSON passed through unchanged.
 */
package com.lanneren.docomics;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /**
     * The sender as JSON in the "user" extra; followPushOpensTheFollowersProfile expects this
     * exact string on the profile intent.
     */
    private static final String USER = "{\"id\":\"3\",\"username\":\"mira\",\"profile_picture_thumb_url\":\"http://api.stripapp.example/v1/art/101-icon.png\"}";

    /** Delivers a push as the messaging system does and returns the notification it posted. */
    private Notification push(String type, String tag) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("user", USER).putExtra("type", type).putExtra("tag", tag)
                .putExtra("comic_id", "12").putExtra("comment_id", "7")
                .putExtra("title", "mira").putExtra("body", "said something");
        // Resolving against the package manager proves the manifest declares the service for this
        // action, which building the service directly below would not.
        assertEquals(MyFirebaseMessagingService.class.getName(),
                context.getPackageManager().resolveService(intent.setPackage(context.getPackageName()), 0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The tag doubles as the notification id, so it must parse as an int, and the notification
        // is looked up with a null tag.
        waitUntil(() -> notifications.getNotification(null, Integer.parseInt(tag)) != null);
        return notifications.getNotification(null, Integer.parseInt(tag));
    }

    @Test
    public void commentPushOpensTheComicWithItsCommentOverHome() {
        Notification notification = push("30", "5");
        assertEquals("said something", shadowOf(notification).getContentText().toString());
        assertNotNull(notification.getLargeIcon());
        // The pending intent's saved intents form a back stack: index 0 is home, and index 1 is
        // the screen shown above it.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(SingleComicActivity.class.getName(), opened[1].getComponent().getClassName());
        assertEquals("12", opened[1].getStringExtra("post_id"));
        assertEquals("7", opened[1].getStringExtra("comment_id"));
    }

    @Test
    public void followPushOpensTheFollowersProfile() {
        Notification notification = push("40", "6");
        Intent profile = shadowOf(notification.contentIntent).getSavedIntents()[1];
        assertEquals(UsersProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(USER, profile.getStringExtra("user"));
    }
}
