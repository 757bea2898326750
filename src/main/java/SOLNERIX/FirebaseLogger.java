package SOLNERIX;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Thin wrappers that send Firebase Analytics events whose name and parameter key are the same
 * string.
 */
public class FirebaseLogger {

    public static void logEvent(Context context, String param) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString(param, param);
        mFirebaseAnalytics.logEvent(param, bundle);
    }

    public static void logEvent(Context context, String param, String paramName) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString(param, paramName);
        mFirebaseAnalytics.logEvent(param, bundle);
    }

    /**
     * Editor events get the "zzz_" prefix on the event name, the key and the value, so they group
     * apart from other events.
     */
    public static void logEditorEvent(Context context, String param) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("zzz_" + param, "zzz_" + param);
        mFirebaseAnalytics.logEvent("zzz_" + param, bundle);
    }

    public static void logEditorEvent(Context context, String param, String paramName) {
        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        bundle.putString("zzz_" + param, "zzz_" + paramName);
        mFirebaseAnalytics.logEvent("zzz_" + param, bundle);
    }
}
