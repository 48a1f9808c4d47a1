/*
 * Checks the rewarded-ad flow that IronSourceManager exposes to the engine, and the retry timing
 * in AdLoadPolicy. After init an ad is available, and showing it reports opened, reward and
 * closed, then loads the next ad. Load failures back off from 2 s and give up after eleven in a
 * row. Loading is re-armed when an availability check finds ten minutes have passed since giving
 * up. advance() moves the main looper's clock, so delays are checked without real waiting.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdError;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class RewardedAdsTest extends GameTest {
    private static final String PLACEMENT = "DefaultRewardedVideo";

    @Test
    public void initLoadShowAndReward() {
        IronSourceManager.JNI_InitIronsource("player-1");   // once per process: later calls do nothing
        idle();
        assertTrue(IronSourceManager.JNI_IsAdAvaialbleForPlacement(PLACEMENT));
        // Engine calls from this index on are the ones the show triggers.
        int before = engine().size();

        IronSourceManager.JNI_ShowIronSourceAd(PLACEMENT);
        idle();
        List<String> calls = engine().subList(before, engine().size());
        assertEquals(4, calls.size());
        // The 36-char id changes per run, so it is matched by pattern; the reward call must repeat
        // exactly the same arguments.
        assertTrue(calls.get(0), calls.get(0).matches("nativeOnAdOpened\\(, YOUR_REWARDED_AD_UNIT_ID, [-0-9a-f]{36}, , 0\\.0\\)"));
        assertEquals(calls.get(0).replace("nativeOnAdOpened", "nativeOnAdRewardReceived"), calls.get(1));
        assertEquals("nativeOnAdClosed()", calls.get(2));
        assertEquals("nativeOnAdLoaded()", calls.get(3));   // the next ad is loaded at once
        assertTrue(IronSourceManager.JNI_IsAdAvaialbleForPlacement(PLACEMENT));
    }

    @Test
    public void failedLoadsBackOffGiveUpAndReArm() {
        IronSourceManager.JNI_InitIronsource("player-1");
        idle();
        IronSourceManager.JNI_ShowIronSourceAd(PLACEMENT);
        shadowOf(Looper.getMainLooper()).runOneTask();   // the ad is shown and used up; its reload is queued
        LevelPlayAdError noFill = new LevelPlayAdError(509, "no fill");

        IronSourceManager.instance.onAdLoadFailed(noFill);   // first failure: retry after 2 s
        // At 1999 ms the retry hasn't run; one more millisecond reaches the 2 s delay and the load
        // succeeds.
        advance(Duration.ofMillis(1999));
        assertFalse(IronSourceManager.JNI_IsAdAvaialbleForPlacement(PLACEMENT));
        advance(Duration.ofMillis(1));
        assertTrue(IronSourceManager.JNI_IsAdAvaialbleForPlacement(PLACEMENT));

        IronSourceManager.JNI_ShowIronSourceAd(PLACEMENT);
        shadowOf(Looper.getMainLooper()).runOneTask();
        for (int i = 0; i < 11; i++)   // the 11th failure in a row gives up, cancelling the queued retry
            IronSourceManager.instance.onAdLoadFailed(noFill);
        // Twelve failures in all: the first one plus the eleven in a row.
        assertEquals(12, count("nativeOnAdLoadFailed(509, no fill)"));
        long loaded = count("nativeOnAdLoaded()");
        // Nine minutes after giving up nothing has reloaded, and this check does not re-arm
        // loading yet.
        advance(Duration.ofMinutes(9));
        assertFalse(IronSourceManager.JNI_IsAdAvaialbleForPlacement(PLACEMENT));
        assertEquals(loaded, count("nativeOnAdLoaded()"));

        advance(Duration.ofMinutes(1));   // ten minutes after giving up, a check re-arms loading
        // This check finds the ten minutes have passed and queues a load, but still reports no ad
        // until the looper runs it.
        assertFalse(IronSourceManager.JNI_IsAdAvaialbleForPlacement(PLACEMENT));
        idle();
        assertEquals(loaded + 1, count("nativeOnAdLoaded()"));
        assertTrue(IronSourceManager.JNI_IsAdAvaialbleForPlacement(PLACEMENT));
    }

    @Test
    public void backoffAndRetryDelays() {
        // 0 failures means no wait, 1 gives 2_000 and 5 gives 32_000, doubling each time. Yet 10
        // gives only 64_000, and 11 returns -1 to give up.
        assertEquals(0, AdLoadPolicy.getBackoffDelay(0));
        assertEquals(2_000, AdLoadPolicy.getBackoffDelay(1));
        assertEquals(32_000, AdLoadPolicy.getBackoffDelay(5));
        assertEquals(64_000, AdLoadPolicy.getBackoffDelay(10));
        assertEquals(-1, AdLoadPolicy.getBackoffDelay(11));
        // Retry delays run from 30_000 for 1 to 300_000 for 5, and -1 past 5.
        assertEquals(30_000, AdLoadPolicy.getRetryDelay(1));
        assertEquals(300_000, AdLoadPolicy.getRetryDelay(5));
        assertEquals(-1, AdLoadPolicy.getRetryDelay(6));
        // isStale is true once the second time is at least 600_000 ms after the first, and false
        // when the second time is earlier.
        assertFalse(AdLoadPolicy.isStale(1_000, 600_999));
        assertTrue(AdLoadPolicy.isStale(1_000, 601_000));
        assertFalse(AdLoadPolicy.isStale(601_000, 1_000));
    }

    /**
     * idleFor moves the looper's clock and runs the tasks that fall due, so posted retries fire at
     * their exact delay.
     */
    private static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
