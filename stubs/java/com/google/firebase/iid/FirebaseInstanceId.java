package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId: the instance token is a random id made once per
 * install and kept in the app's SharedPreferences. The Firebase services attach the app context
 * when they are created; until then getToken() answers null.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static Context context;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** Remembers the app context and makes the token if there is none yet; true when made now. */
    public static synchronized boolean attach(Context appContext) {
        context = appContext.getApplicationContext();
        SharedPreferences prefs = prefs();
        if (prefs.getString("token", null) != null) {
            return false;
        }
        prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        return true;
    }

    public synchronized String getToken() {
        return context == null ? null : prefs().getString("token", null);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }
}
