/*
 * Base SCAR adapter that forwards initialize, load and signal requests to the protected delegate,
 * and shows ads looked up by placement in a concurrent map. A missing placement is reported to the
 * listener as a no-ad error; a found ad becomes currentAd and its show call is handed to k_2.a
 * inside a Runnable.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import com.unity3d.scar.adapter.common.scarads.UnityAdFormat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base implementation of a SCAR adapter.
 */
public abstract class BaseScarAdapter implements ScarAdapter {
    //region Fields.

    protected delegates.AdapterDelegate delegate;
    protected c_2 listener;

    /**
     * Keyed by placement; show only reads it and nothing in this class adds entries, while the
     * concurrent map allows lookups alongside writes from other threads.
     */
    protected Map<String, ads.ScarAd> adsByPlacement = new ConcurrentHashMap<>();

    protected ads.ScarAd currentAd;

    //endregion

    public BaseScarAdapter(c_2 listener) {
        this.listener = listener;
    }

    //region ScarAdapter implementation.

    @Override
    public void initialize(Context applicationContext, boolean disablePostInitializeStep, delegates.ScarCallback initializationListener) {
        // Each forward dereferences delegate, which this class never assigns, so it must be set
        // before any of these calls.
        delegate.initialize(applicationContext, disablePostInitializeStep, initializationListener);
    }

    @Override
    public void loadAd(Context context, String placement, UnityAdFormat adSize, delegates.ScarCallback loadCallback) {
        delegate.loadAd(context, placement, adSize, loadCallback);
    }

    @Override
    public void getSignals(Context context, List<String> adFormatStrings, delegates.ScarCallback signalCallback) {
        delegate.getSignals(context, adFormatStrings, signalCallback);
    }

    @Override
    public void show(final Activity activity, String adUnitId, String placement) {
        ads.ScarAd scarAd = adsByPlacement.get(placement);
        if(scarAd == null) {
            // The adUnitId is used only in this error report, and currentAd keeps its previous
            // value.
            listener.handleError(ScarAdapterError.noAdError(placement, adUnitId,
                    String.format("Could not find ad for placement '%s'.", placement)));
        }
        else {
            // The runnable shows the ad it was posted for, even if a later show changes currentAd
            // before it runs.
            currentAd = scarAd;

            k_2.a(new Runnable() {
                @Override
                public void run() {
                    scarAd.show(activity);
                }
            });
        }
    }

    //endregion
}
