package com.evromex.network;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkStatus {

    private static final NetworkStatus instance = new NetworkStatus();

    public static NetworkStatus getInstance(Context context) {
        return instance;
    }

    /**
     * False when the context is null or there is no active, connected network.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return info != null && info.isConnected();
    }
}
