/*
 * Stand-in for Firebase's FirebaseApp (push tokens come from Google's servers, which can't be had
 * here): it only keeps the application context for FirebaseInstanceId.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        return instance;
    }
}
