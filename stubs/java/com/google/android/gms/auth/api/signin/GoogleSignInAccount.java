/**
 * Stand-in for Play services' GoogleSignInAccount: an account id (also its display name) and a
 * one-time server auth code minted when the account object is made.
 */
package com.google.android.gms.auth.api.signin;

import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode = UUID.randomUUID().toString();

    public GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
