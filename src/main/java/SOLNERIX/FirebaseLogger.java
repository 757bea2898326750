/*
 * Sends named events to Firebase Analytics, each with one string parameter keyed by the event
 * name. logEditorEvent adds a zzz_ prefix to the event name, parameter key and value.
 */
package SOLNERIX;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseLogger {

    /**
     * Without a value the event name is also the parameter value.
     */
    public static void logEvent(Context context, String event) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString(event, event);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public static void logEvent(Context context, String event, String value) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString(event, value);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Event save logs zzz_save with parameter zzz_save set to zzz_save.
     */
    public static void logEditorEvent(Context context, String event) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("zzz_" + event, "zzz_" + event);
        mFirebaseAnalytics.logEvent("zzz_" + event, bundle);
    }

    /**
     * The value is prefixed too; event save with value png logs zzz_save with parameter zzz_save
     * set to zzz_png.
     */
    public static void logEditorEvent(Context context, String event, String value) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("zzz_" + event, "zzz_" + value);
        mFirebaseAnalytics.logEvent("zzz_" + event, bundle);
    }
}
