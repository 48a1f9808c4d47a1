/*
 * Logs each Firebase instance token and registers it with Helpshift for push, both when Firebase
 * reports a refresh and when init is called. Registration happens only while
 * SmashActivity.getInstance() is non-null.
 */
package com.evromex.utils;

import android.util.Log;

import com.evromex.rumblestars.SmashActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.helpshift.Helpshift;

public class FirebaseInstanceManager extends FirebaseInstanceIdService {
    private static String tag = "FirebaseInstanceManager";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        logToken(token);
        sendTokenToHelpshift(token);
    }

    /**
     * Logs and forwards the current instance token, if one is available.
     */
    public static void init() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // init skips a null token, while onTokenRefresh forwards whatever getToken returns without
        // this check.
        if (token != null) {
            logToken(token);
            sendTokenToHelpshift(token);
        }
    }

    private static void logToken(String token) {
        Log.d(tag, "Firebase instance token: " + token);
    }

    private static void sendTokenToHelpshift(String token) {
        // A token that arrives with no activity is dropped and not retried here.
        if (SmashActivity.getInstance() != null) {
            Helpshift.registerPushToken(token);
        }
    }
}
