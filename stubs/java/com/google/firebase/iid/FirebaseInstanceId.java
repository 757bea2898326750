/*
 * Stand-in for com.google.firebase:firebase-iid (see FirebaseAnalytics for why the real one is not
 * used). No messaging server hands out tokens here, so there is never a token: getToken() returns
 * null, as the real one does before its first registration.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
