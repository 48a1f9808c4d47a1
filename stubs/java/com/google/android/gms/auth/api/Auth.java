/**
 * Stand-in for Play services' Auth entry point: GoogleSignInApi turns a sign-in result intent into
 * a GoogleSignInResult. The account travels in the intent's String extra "account" (used as both
 * the account id and its display name); a successful result keeps it as the last signed-in account.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        /** Null for a null intent; status 12501 (canceled) when the intent carries no account. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String id = data.getStringExtra("account");
            if (id == null) {
                return new GoogleSignInResult(null, new Status(12501));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id);
            GoogleSignIn.keep(account);
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    }
}
