package com.kochava.measurement.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kochava.measurement.base.attribution.AttributionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Kochava Measurement SDK's entry point. startWithAppGuid starts it; sendEvent
 * records "event <name>" and registerIdentityLink keeps identity links (recorded as "identityLink <name>=<value>"),
 * all through android.util.Log (tag "Measurement"). retrieveInstallAttribution answers install attribution on the main
 * looper from the stand-in's own state: retrieved, first install only on the first ask after
 * install (a SharedPreferences flag), and no campaign data.
 */
public final class Measurement {
    /** Receives the install attribution asked for with retrieveInstallAttribution. */
    public interface AttributionListener {
        void onRetrievedInstallAttribution(AttributionResult result);
    }

    private static final String TAG = "Measurement";
    private static final Measurement instance = new Measurement();

    private Context context;
    private String appGuid;
    private final Map<String, String> identityLinks = new HashMap<String, String>();

    public static Measurement getInstance() {
        return instance;
    }

    /** Starts with the app GUID; an empty GUID does not start. */
    public synchronized void startWithAppGuid(Context context, String appGuid) {
        if (appGuid == null || appGuid.isEmpty()) {
            Log.w(TAG, "start: app GUID is empty");
            return;
        }
        this.context = context.getApplicationContext();
        this.appGuid = appGuid;
        Log.i(TAG, "start " + appGuid);
    }

    /** Identity link: a null value clears it. */
    public synchronized void registerIdentityLink(String name, String value) {
        if (value == null)
            identityLinks.remove(name);
        else
            identityLinks.put(name, value);
        Log.i(TAG, "identityLink " + name + "=" + value);
    }

    public void sendEvent(String name) {
        Log.i(TAG, "event " + name);
    }

    /** Install attribution; before startWithAppGuid has started the SDK there is nothing to answer with. */
    public synchronized void retrieveInstallAttribution(final AttributionListener listener) {
        if (context == null) {
            Log.w(TAG, "attribution: not started");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        boolean firstInstall = !prefs.getBoolean("attribution_asked", false);
        if (firstInstall)
            prefs.edit().putBoolean("attribution_asked", true).commit();
        final AttributionResult result = new AttributionResult(true, firstInstall, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onRetrievedInstallAttribution(result);
            }
        });
    }
}
