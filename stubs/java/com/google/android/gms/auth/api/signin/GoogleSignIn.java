/**
 * Stand-in for Play services' GoogleSignIn: keeps the last signed-in account in a static (set by a
 * successful sign-in result, cleared by sign-out) and hands out clients.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Keeps the account as the last signed-in one; null forgets it. */
    public static synchronized void keep(GoogleSignInAccount account) {
        lastAccount = account;
    }
}
