package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

import java.util.UUID;

/**
 * Stand-in for the LevelPlay SDK's rewarded ad: loadAd always fills (onAdLoaded on the main
 * looper); showAd of a loaded ad uses it up and reports onAdDisplayed, onAdRewarded and onAdClosed
 * in that order, and of an unloaded ad reports onAdDisplayFailed. No placement is ever capped.
 */
public final class LevelPlayRewardedAd {
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private volatile LevelPlayAdInfo loaded;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static boolean isPlacementCapped(String placementName) {
        return false;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = new LevelPlayAdInfo(adUnitId, UUID.randomUUID().toString());
                if (listener != null)
                    listener.onAdLoaded(loaded);
            }
        });
    }

    public void showAd(Activity activity, final String placementName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                LevelPlayAdInfo info = loaded;
                loaded = null;
                if (listener == null)
                    return;
                if (info == null) {
                    listener.onAdDisplayFailed(new LevelPlayAdError(1, "no ad loaded"), new LevelPlayAdInfo(adUnitId, ""));
                    return;
                }
                listener.onAdDisplayed(info);
                listener.onAdRewarded(new LevelPlayReward(placementName, 1), info);
                listener.onAdClosed(info);
            }
        });
    }
}
