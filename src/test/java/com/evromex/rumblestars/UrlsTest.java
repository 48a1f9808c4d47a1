/*
 * Calls the NativeInterface and ApplicationUtil URL entry points and reads the intents they start
 * from Robolectric's shadow of the activity. The @Before drains the queue of started activities,
 * so next() returns only intents from the current test. The @After turns activity checking off
 * again, because one test turns it on so that starting an intent no activity resolves throws
 * instead of being recorded. canOpenUrl is judged against intent filters registered with the
 * shadow package manager, and openUrl's scheme handling is judged by the action and data of the
 * intent it starts.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.evromex.utils.ApplicationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The intents started for URLs and sharing, and the rules of canOpenUrl and openUrl. */
public class UrlsTest extends GameTest {
    @Before
    public void forgetStartedActivities() {
        // The loop has an empty body because each call pops one recorded intent, so it ends once
        // the queue is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
    }

    @After
    public void stopCheckingActivities() {
        // Robolectric keeps this setting on the application, so it is reset for the tests that
        // expect intents to start with nothing installed to resolve them.
        shadowOf(activity.getApplication()).checkActivities(false);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only action and data are compared; categories, flags, extras and target component are not
     * checked here.
     */
    private void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void urlsAndSharingStartTheirIntents() {
        assertTrue(NativeInterface.JNI_canOpenUrl("smash://arena")); // the game's own scheme
        assertFalse(NativeInterface.JNI_canOpenUrl("https://example.com/")); // no browser installed

        NativeInterface.JNI_openUrl("https://example.com/news");
        assertView("https://example.com/news", next());
        NativeInterface.JNI_launchBrowser("https://example.com/help");
        assertView("https://example.com/help", next());
        ApplicationUtil.openMarketURL();
        assertView("market://details?id=com.evromex.rumblestars", next());
        NativeInterface.JNI_launchActivity("file:///sdcard/replay.mp4");
        // The main looper is run before reading, because this intent is expected only once posted
        // work has run; openUrl and launchBrowser are read at once.
        idle();
        assertView("file:///sdcard/replay.mp4", next());

        NativeInterface.JNI_shareText("Join me", "https://example.com/invite");
        idle();
        // Sharing starts a chooser that wraps an ACTION_SEND intent, and the title is used both as
        // the chooser title and as the subject.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Join me", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void canOpenUrlAcceptsWhatAnInstalledActivityViews() {
        // A browser that views only https is registered, so https resolves while http and mailto
        // resolve to nothing.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

        assertTrue(NativeInterface.JNI_canOpenUrl("https://example.com/"));
        assertFalse(NativeInterface.JNI_canOpenUrl("http://example.com/"));
        assertFalse(NativeInterface.JNI_canOpenUrl("mailto:support@example.com"));
    }

    @Test
    public void openUrlRewritesMarketLinksAndHandlesEachScheme() {
        NativeInterface.JNI_openUrl("market://play.google.com/store/apps/details?id=org.example.game");
        assertView("market://details?id=org.example.game", next());
        NativeInterface.JNI_openUrl("mailto:support@example.com");
        assertView("mailto:support@example.com", next());
        NativeInterface.JNI_openUrl("settings://android.settings.APPLICATION_DETAILS_SETTINGS");
        Intent settings = next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertNull(settings.getData());
        NativeInterface.JNI_openUrl("example.com/news");
        assertView("http://example.com/news", next());
    }

    @Test
    public void withoutAnAppForTheUrlOnlyMailFallsBackToAChooser() {
        // Only a system chooser is registered, so chooser intents resolve but view intents for
        // https and file URLs do not.
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        IntentFilter chooses = new IntentFilter(Intent.ACTION_CHOOSER);
        chooses.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooserActivity, chooses);
        shadowOf(activity.getApplication()).checkActivities(true);

        NativeInterface.JNI_openUrl("https://example.com/news");
        NativeInterface.JNI_launchBrowser("https://example.com/help");
        NativeInterface.JNI_launchActivity("file:///sdcard/replay.mp4");
        idle();
        // None of the three calls left an intent; with no app for the URL, nothing is started in
        // its place.
        assertNull(next());

        NativeInterface.JNI_openUrl("mailto:support@example.com");
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:support@example.com"), email.getData());
    }
}
