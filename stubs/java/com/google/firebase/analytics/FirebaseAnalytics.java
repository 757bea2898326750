/*
 * Stand-in for com.google.firebase:firebase-analytics. The served Firebase 17/20 AARs need
 * play-services-basement 17 (play-services-ads 8.4.0 pins 8.4.0) and bring AndroidX, whose
 * resources clash with the support library's in aapt. Events are written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
