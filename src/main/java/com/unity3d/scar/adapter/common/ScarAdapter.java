package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.scarads.UnityAdFormat;

import java.util.List;

/**
 * This interface defines the functionality related to SCAR ads.
 */
public interface ScarAdapter {

    /**
     * Initialize the adapter.
     *
     * @param applicationContext        The context to use.
     * @param disablePostInitializeStep If the post-initialization step should be disabled.
     * @param initializationListener    Optional listener for when the SDK is initialized.
     */
    void initialize(Context applicationContext,
                    boolean disablePostInitializeStep,
                    delegates.ScarCallback initializationListener);

    /**
     * Load an ad in the adapter.
     *
     * @param context      The context to use.
     * @param placement    The placement to load the ad in.
     * @param adSize       The format of the ad.
     * @param loadCallback Optional listener for when the ad is loaded.
     */
    void loadAd(Context context, String placement,
                UnityAdFormat adSize, delegates.ScarCallback loadCallback);

    /**
     * Get the signals for advanced bidding.
     *
     * @param context         The context to use.
     * @param adFormatStrings The list of ad formats to get a signal for.
     * @param signalCallback  Optional listener for when the signals are loaded.
     */
    void getSignals(Context context, List<String> adFormatStrings,
                    delegates.ScarCallback signalCallback);

    /**
     * Show the ad loaded for a placement.
     *
     * @param activity  The activity to use.
     * @param adUnitId  The ad unit id reported when no ad is found.
     * @param placement The placement whose ad is shown.
     */
    void show(Activity activity, String adUnitId, String placement);

    /**
     * Loads a fullscreen ad for the placement and ad unit in request.
     */
    void loadFullscreenAd(Context context,
                          ads.AdRequest request,
                          g_2 listener);

    /**
     * Shows the fullscreen ad for the placement and ad unit in request.
     */
    void showFullscreenAd(Context context,
                          ads.AdRequest request,
                          h_2 listener);

    /**
     * Loads a banner for request into parentView, sized by width and height.
     */
    void loadBanner(Context context,
                    RelativeLayout parentView,
                    ads.AdRequest request,
                    int width,
                    int height,
                    f_2 listener);
}
