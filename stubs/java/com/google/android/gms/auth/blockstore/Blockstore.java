/** Stand-in for Play services' Blockstore entry point: hands out a client over local storage. */
package com.google.android.gms.auth.blockstore;

import android.content.Context;

public final class Blockstore {
    private Blockstore() {
    }

    public static BlockstoreClient getClient(Context context) {
        return new BlockstoreClient(context);
    }
}
