/*
 * Watches for a network with validated internet access becoming available and stores the time of
 * that event in session state, where IpAlternateJob.shouldRun compares it with its last success.
 * startMonitor registers a ConnectivityManager callback. The callback's onAvailable posts a
 * monitor update, which finishRegistration turns into the stored timestamp. stopMonitor
 * unregisters the callback.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scheduler.SessionBase;

import module.JobContext;
import module.ModuleRegistry;
import module.NetworkJob;

import logging.LogManager;

import log.Logger;

import util.ConnectivityUtils;
import util.TimeSource;

public final class NetworkChangeJob extends NetworkJob
{
    @NonNull public static final String TAG = ModuleRegistry.JOB_ID_NETWORK_CHANGE;
    @NonNull private static final Logger LOG = LogManager.getInstance().buildLogger("Base", TAG);

    /**
     * Non-null only while a callback registration is held; stopMonitor treats null as nothing to
     * unregister.
     */
    private ConnectivityManager connectivityManager = null;

    private NetworkChangeJob()
    {
        super("Base",
                ModuleRegistry.BASE_CONTROLLER,
                TAG,
                LOG);
    }

    @NonNull
    public static NetworkChangeJob create()
    {
        return new NetworkChangeJob();
    }

    //
    // Base Overrides
    //

    @Override
    protected void startMonitor(@NonNull SessionBase session) {
        registerCallback((JobContext)session);
    }

    @Override
    protected boolean onMonitorUpdate(@NonNull SessionBase session, @Nullable Object result) {
        return finishRegistration((JobContext) session, (Void) result);
    }

    @Override
    protected void stopMonitor()
    {
        if (connectivityManager != null) {
            // The field is cleared before unregistering, so a repeated stop call does nothing.
            ConnectivityManager manager = connectivityManager;
            connectivityManager = null;
            try {
                manager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException x) {
                // already unregistered; ignore
            }
        }
    }

    //
    // Internal logic
    //

    protected void registerCallback(@NonNull final JobContext session)
    {
        try {
            connectivityManager = ConnectivityUtils.getConnectivityManager(session.request.getContext());

            // Requiring both INTERNET and VALIDATED means only networks the platform has verified
            // as reaching the internet trigger the callback.
            NetworkRequest.Builder builder = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

            NetworkRequest request = builder.build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } catch (RuntimeException x) {
            LOG.warn("Unable to register Network Change Monitor: permission not granted");
            connectivityManager = null;
        }
    }

    protected boolean finishRegistration(@NonNull final JobContext context, @Nullable final Void unused) {
        // Each available network overwrites the time, so only the latest change is kept.
        context.state.setNetworkChangeTimeMillis(TimeSource.now());
        return false;
    }

    @NonNull
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(@NonNull Network network)
        {
            // Posts null because the update carries no data; finishRegistration ignores its
            // argument.
            postMonitorUpdate(null);
        }
    };
}
