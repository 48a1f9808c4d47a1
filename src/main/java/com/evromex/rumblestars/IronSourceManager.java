/*
 * Loads and shows a LevelPlay rewarded ad for native game code and keeps the SDK work on Android's
 * main thread. onCreate must run first, since it stores the activity and creates the mainHandler
 * that later steps use. JNI_InitIronsource starts init once; a failed init is retried on delays
 * from AdLoadPolicy, and a successful one creates the rewarded ad and loads it. Listener callbacks
 * forward each ad event to native code and schedule reloads, backing off after load failures until
 * the policy gives up; an availability check re-arms loading once that give-up is stale. The state
 * is static and shared by the game thread and the main thread.
 */
package com.evromex.rumblestars;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ironsource.mediationsdk.IronSource;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

public class IronSourceManager implements IronSourceManagerInterface, LevelPlayRewardedAdListener
{
    private static final String APP_KEY = "YOUR_LEVELPLAY_APP_KEY";
    private static final String HOCKEY_APP_KEY = "YOUR_HOCKEY_LEVELPLAY_APP_KEY";
    private static final String HOCKEY_REWARDED_AD_UNIT_ID = "";
    private static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Set by the constructor and installed as the ad listener in onInitSuccess, so an instance
     * must exist before init succeeds.
     */
    static IronSourceManager instance = null;
    private static final String TAG = "IronSourceManager";

    /**
     * Set on the calling thread before anything is posted and never cleared, so only the first
     * call starts init; later attempts come from the retries in onInitFailed.
     */
    private static boolean ironsource_inited = false;
    private static Activity activity;
    /**
     * Null until onInitSuccess; volatile because the game thread reads it in availability and show
     * checks while the main thread sets it.
     */
    static volatile LevelPlayRewardedAd rewardedAd;
    static volatile Handler mainHandler;

    // Failure counters and the "given up" flag, read from the game thread (availability checks)
    // and written from the main thread, except that an availability check clears loadGaveUp on the
    // game thread.
    static int loadFailures;
    static int initFailures;
    static volatile boolean loadGaveUp;
    private static volatile long loadGaveUpAtMs; // when loadGaveUp was set

    public IronSourceManager()
    {
        instance = this;
    }

    // JNI methods implemented in C++
    private static native void nativeOnAdLoaded();
    static native void nativeOnAdLoadFailed(int errorCode, String errorMessage);
    private static native void nativeOnAdOpened(String network, String instanceName, String auctionId, String precision, double revenue);
    private static native void nativeOnAdFailed(int errorCode, String errorMessage,
                                                String network, String instanceName, String auctionId, String precision, double revenue);
    private static native void nativeOnAdTapped();
    private static native void nativeOnAdClosed();
    private static native void nativeOnAdRewardReceived(String network, String instanceName, String auctionId, String precision, double revenue);

    @Override
    public void onCreate(Activity activity, Application application, boolean enabled)
    {
        // enabled is not read here; the stored activity is used by init and by showAd.
        IronSourceManager.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onResume(SmashActivity activity)
    {
        IronSource.onResume(activity);
    }

    @Override
    public void onPause(SmashActivity activity)
    {
        IronSource.onPause(activity);
    }

    // Extern JNI methods for loading and showing the ad. Called from C++
    public static void JNI_InitIronsource(final String userId)
    {
        if (ironsource_inited) return;
        ironsource_inited = true;
        runOnMain(new Runnable() {
            @Override
            public void run()
            {
                initFailures = 0;
                startInit(APP_KEY, REWARDED_AD_UNIT_ID, userId);
            }
        });
    }

    public static void JNI_SetUserId(String userId) { }

    public static boolean JNI_IsAdAvaialbleForPlacement(String placementId)
    {
        // The volatile field is copied once so the null check and isAdReady use the same ad; the
        // result is true only when an ad is loaded and the placement is not capped.
        LevelPlayRewardedAd currentAd = rewardedAd;
        if (currentAd == null) return false;
        boolean ready = currentAd.isAdReady();

        if (!ready && loadGaveUp && AdLoadPolicy.isStale(loadGaveUpAtMs, SystemClock.elapsedRealtime()))
        {
            // Loading gave up long enough ago: re-arm it for the next check
            // (this one still reports "not ready").
            loadGaveUp = false;
            runOnMain(new Runnable() {
                @Override
                public void run()
                {
                    loadFailures = 0;
                    scheduleReload(false);
                }
            });
        }

        return ready && !LevelPlayRewardedAd.isPlacementCapped(placementId);
    }

    public static void JNI_ShowIronSourceAd(final String placementId)
    {
        // Captured here so the main-thread task shows the same object that passed the null check.
        final LevelPlayRewardedAd ad = rewardedAd;
        if (ad == null)
        {
            // Report the show request as failed instead of dropping it.
            nativeOnAdFailed(-1, "rewarded ad not created (init not finished)", "", "", "", "", 0);
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run()
            {
                ad.showAd(activity, placementId);
            }
        });
    }

    // Runs the task on the main thread, directly when already there.
    private static void runOnMain(Runnable task)
    {
        // Off the main thread the task is posted through mainHandler, which is null until onCreate
        // runs.
        if (Looper.myLooper() == Looper.getMainLooper())
            task.run();
        else
            mainHandler.post(task);
    }

    /**
     * One shared Runnable, so removeCallbacks can cancel a pending retry; it reads rewardedAd
     * again when it runs.
     */
    private static final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() { LevelPlayRewardedAd ad = rewardedAd; if (ad != null) ad.loadAd(); }
    };

    // Native strings must never be null.
    static String orEmpty(String s)
    {
        return (s == null) ? "" : s;
    }

    private static void scheduleReload(boolean afterFailure)
    {
        if (rewardedAd == null) return;   // not initialized
        // With afterFailure false the delay is 0; otherwise it is AdLoadPolicy.getBackoffDelay of
        // the increased failure count, so the third failure in a row asks for getBackoffDelay(3).
        long delayMs = 0;
        if (afterFailure)
        {
            loadFailures++;
            delayMs = AdLoadPolicy.getBackoffDelay(loadFailures);
            if (delayMs < 0)
            {
                // A negative delay means give up. The time is written before the volatile flag, so
                // a game-thread reader that sees loadGaveUp also sees the time; any pending retry
                // is then cancelled.
                loadGaveUpAtMs = SystemClock.elapsedRealtime();
                loadGaveUp = true;
                mainHandler.removeCallbacks(loadRunnable);
                return;
            }
        }
        // Replace any pending retry rather than stacking them.
        mainHandler.removeCallbacks(loadRunnable);
        mainHandler.postDelayed(loadRunnable, delayMs);
    }

    static void startInit(final String appKey, final String adUnitId, final String userId)
    {
        LevelPlayInitRequest.Builder initRequestBuilder = new LevelPlayInitRequest.Builder(appKey);
        // A user id is passed only when it is longer than one character: null, "" and "7" are
        // skipped, while "42" is sent.
        if (userId != null && userId.length() > 1)
            initRequestBuilder.withUserId(userId);
        LevelPlayInitRequest initRequest = initRequestBuilder.build();

        LevelPlay.init(activity, initRequest, new LevelPlayInitListener() {
            @Override
            public void onInitFailed(LevelPlayInitError error)
            {
                // Native code learns of init failures through the load-failed callback, with the
                // message prefixed "init: ".
                nativeOnAdLoadFailed(error.getErrorCode(), "init: " + orEmpty(error.getErrorMessage()));
                initFailures++;
                long retryMs = AdLoadPolicy.getRetryDelay(initFailures);
                // A negative delay ends the retries; rewardedAd then stays null, so availability
                // reports false and show requests fail at once.
                if (retryMs < 0)
                {
                    return;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Skip a stale retry after a successful init.
                        if (rewardedAd == null) startInit(appKey, adUnitId, userId);
                    }
                }, retryMs);
            }

            @Override
            public void onInitSuccess(LevelPlayConfiguration configuration)
            {
                initFailures = 0;
                // An empty ad unit id creates no ad and leaves rewardedAd null.
                if (adUnitId.isEmpty()) return;
                LevelPlayRewardedAd ad = new LevelPlayRewardedAd(adUnitId);
                ad.setListener(instance);
                // Published before loadAd so the listener callbacks and scheduleReload find it;
                // the load state is reset for the new ad.
                rewardedAd = ad;
                loadFailures = 0;
                loadGaveUp = false;
                ad.loadAd();
            }
        });
    }

    // LevelPlayRewardedAdListener
    @Override public void onAdLoaded(LevelPlayAdInfo adInfo) { loadFailures = 0; loadGaveUp = false; nativeOnAdLoaded(); }
    /**
     * A failed load is reported and then retried with backoff; onAdLoaded resets the counter and
     * the give-up flag.
     */
    @Override public void onAdLoadFailed(LevelPlayAdError error)
    {
        nativeOnAdLoadFailed(error.getErrorCode(), orEmpty(error.getErrorMessage()));
        scheduleReload(true);
    }
    @Override public void onAdInfoChanged(LevelPlayAdInfo adInfo) { }
    @Override public void onAdDisplayed(LevelPlayAdInfo adInfo)
    {
        nativeOnAdOpened(orEmpty(adInfo.getAdNetwork()), orEmpty(adInfo.getInstanceName()), orEmpty(adInfo.getAuctionId()), orEmpty(adInfo.getPrecision()), adInfo.getRevenue());
    }
    @Override public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo)
    {
        nativeOnAdFailed(error.getErrorCode(), orEmpty(error.getErrorMessage()), orEmpty(adInfo.getAdNetwork()), orEmpty(adInfo.getInstanceName()), orEmpty(adInfo.getAuctionId()), orEmpty(adInfo.getPrecision()), adInfo.getRevenue());
        // A failed display reloads at once and does not count toward the backoff.
        scheduleReload(false);
    }
    @Override public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo)
    {
        nativeOnAdRewardReceived(orEmpty(adInfo.getAdNetwork()), orEmpty(adInfo.getInstanceName()), orEmpty(adInfo.getAuctionId()), orEmpty(adInfo.getPrecision()), adInfo.getRevenue());
    }
    @Override public void onAdClicked(LevelPlayAdInfo adInfo)
    {
        nativeOnAdTapped();
    }
    @Override public void onAdClosed(LevelPlayAdInfo adInfo)
    {
        nativeOnAdClosed();
        scheduleReload(false);   // immediate, without the backoff
    }
}
