package com.helpshift;

import android.content.Context;

/** Stand-in for the Helpshift SDK's push-token hook: a(context, token) keeps the device's push token. */
public final class b_2 {
    private static String pushToken;

    public static synchronized void a(Context context, String token) {
        pushToken = token;
    }
}
