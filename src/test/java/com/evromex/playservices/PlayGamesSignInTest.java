/*
 * Drives Google Play Games sign-in through the NativeInterface calls and checks the callbacks that
 * come back, the signed-in flag and the "canceled-log-in" key read through ApplicationUtil. Every
 * sign-in here opens a screen started for result, which answer() replies to and then idles and
 * polls, so that queued callbacks arrive before anything is counted. relaunch() destroys
 * SmashActivity and builds a new one, so each test can check what survives a new launch: a
 * remembered cancel does, the signed-in state does not.
 */
package com.evromex.playservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.NativeInterface;
import com.evromex.rumblestars.SmashActivity;
import com.evromex.utils.ApplicationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PlayGamesSignInTest extends GameTest {
    /**
     * Matches a success whose first argument is 36 characters of hex digits and dashes, the shape
     * of a UUID, followed by the account name twice.
     */
    private static final String SUCCEEDED = "nativeGooglePlaySignInSucceeded\\([-0-9a-f]{36}, ace, ace\\)";

    @Test
    public void signInSilentOnResumeAndSignOut() {
        // Argument 1 is the interactive sign-in, as opposed to the 0 that the comments below call
        // non-interactive.
        NativeInterface.JNI_signInToGooglePlayServices(1);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.SIGN_IN", screen.intent.getAction());
        answer(screen, new Intent().putExtra("account", "ace"));
        assertEquals(1, engine().stream().filter(l -> l.matches(SUCCEEDED)).count());
        assertTrue(NativeInterface.JNI_isSignedInToGooglePlayServices());

        relaunch();   // a new launch signs in silently on resume, once allowed
        // The signed-in state is not carried into the new launch; it is restored only on a resume
        // once silent sign-in is allowed.
        assertFalse(NativeInterface.JNI_isSignedInToGooglePlayServices());
        NativeInterface.JNI_googlePlaySetAllowSilentSignIn(true);
        game.pause().resume();
        idle();
        SmashActivity.JNI_pollJava();
        // Two matches: the interactive sign-in and the silent one on resume.
        assertEquals(2, engine().stream().filter(l -> l.matches(SUCCEEDED)).count());
        assertTrue(NativeInterface.JNI_isSignedInToGooglePlayServices());

        NativeInterface.JNI_signOutFromGooglePlayServices();
        idle();
        SmashActivity.JNI_pollJava();
        assertEquals(1, count("nativeGooglePlaySignedOut()"));
        assertFalse(NativeInterface.JNI_isSignedInToGooglePlayServices());
    }

    @Test
    public void canceledSignInIsRememberedAcrossLaunches() {
        // Starts signed out through the program, which stores the sign-out like a cancel.
        NativeInterface.JNI_signInToGooglePlayServices(1);
        answer(shadowOf(activity).getNextStartedActivityForResult(), new Intent().putExtra("account", "tmp"));
        NativeInterface.JNI_signOutFromGooglePlayServices();
        idle();
        // The sign-out stored "true" just as a cancel would, so the key is removed to start the
        // next launch with nothing remembered.
        assertEquals("true", ApplicationUtil.getKeyValue("canceled-log-in"));
        ApplicationUtil.removeKeyValue("canceled-log-in");

        relaunch();   // nothing remembered: a non-interactive sign-in opens the sign-in screen
        NativeInterface.JNI_signInToGooglePlayServices(0);
        answer(shadowOf(activity).getNextStartedActivityForResult(), null);   // a failure, not a cancel
        // A reply without an account is sent as canceled, yet with a null intent it is treated as
        // a failure, so no cancel is stored.
        assertEquals("", ApplicationUtil.getKeyValue("canceled-log-in"));
        NativeInterface.JNI_signInToGooglePlayServices(0);
        answer(shadowOf(activity).getNextStartedActivityForResult(), new Intent());   // no account: canceled
        assertEquals("true", ApplicationUtil.getKeyValue("canceled-log-in"));
        // Both answers on this launch failed: the null one and the one without an account.
        assertEquals(2, count("nativeGooglePlaySignInFailed()"));

        relaunch();   // the cancel is remembered: no sign-in screen, a failure instead
        NativeInterface.JNI_signInToGooglePlayServices(0);
        idle();
        SmashActivity.JNI_pollJava();
        // The remembered cancel stops the screen from opening at all, yet a failure callback still
        // arrives.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(3, count("nativeGooglePlaySignInFailed()"));
        assertFalse(NativeInterface.JNI_isSignedInToGooglePlayServices());
    }

    @Test
    public void aCancelHoldsUntilASignInAndEveryLaterLoginIsAnswered() {
        NativeInterface.JNI_signInToGooglePlayServices(0);
        answer(shadowOf(activity).getNextStartedActivityForResult(), new Intent());   // canceled
        NativeInterface.JNI_signInToGooglePlayServices(0);   // the cancel holds in this launch
        idle();
        SmashActivity.JNI_pollJava();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The second failure comes from the cancel held in this launch, without a screen.
        assertEquals(2, count("nativeGooglePlaySignInFailed()"));

        // Signed in, but the player cannot be loaded without a network: a failure, and no cancel left.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The current network is kept so that it can be restored once the offline step is done.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NativeInterface.JNI_signInToGooglePlayServices(1);
        answer(shadowOf(activity).getNextStartedActivityForResult(), new Intent().putExtra("account", "ace"));
        // The account was accepted, which clears the cancel to "false", but loading the player
        // offline adds the third failure.
        assertEquals(3, count("nativeGooglePlaySignInFailed()"));
        assertEquals("false", ApplicationUtil.getKeyValue("canceled-log-in"));

        shadowOf(connectivity).setActiveNetworkInfo(network);   // a login while signed in loads the player again
        NativeInterface.JNI_signInToGooglePlayServices(0);
        idle();
        SmashActivity.JNI_pollJava();
        // Only one success in this test: the offline load matched nothing, and this later login
        // while signed in loads the player.
        assertEquals(1, engine().stream().filter(l -> l.matches(SUCCEEDED)).count());

        NativeInterface.JNI_signOutFromGooglePlayServices();
        idle();
    }

    private void answer(ShadowActivity.IntentForResult screen, Intent result) {
        // 9001 is the request code every sign-in screen in these tests is started with.
        assertEquals(9001, screen.requestCode);
        // RESULT_OK only when the reply carries an "account" extra; a null reply or one without it
        // is sent as RESULT_CANCELED.
        shadowOf(activity).receiveResult(screen.intent, result != null && result.hasExtra("account")
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        idle();
        SmashActivity.JNI_pollJava();
    }

    private void relaunch() {
        // The old activity goes through pause, stop and destroy so its teardown runs before the
        // new one is set up.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(SmashActivity.class).setup();
        activity = game.get();
        idle();
    }
}
