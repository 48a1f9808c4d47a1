/*
 * Checks how links reach the engine's deep-link callback. The three paths are a link opened
 * through DynamicLinkActivity, an app link delivered to the running SmashActivity, and the invite
 * flow that shares a shortened link. JNI_pollJava hands links to the engine, and the tests poll
 * twice to show that each link is delivered once.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Dynamic links, app links and the friend invite. */
public class DynamicLinkTest extends GameTest {
    @Test
    public void aDynamicLinkReachesTheEngineOnceOnTheNextPoll() {
        // The target is the percent-encoded link parameter; the engine receives it decoded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.page.link/?link=https%3A%2F%2Fexample.com%2Fgift"));
        Robolectric.buildActivity(DynamicLinkActivity.class, intent).setup();
        // Lets the link activity's main-looper work finish before polling.
        idle();
        SmashActivity.JNI_pollJava();
        SmashActivity.JNI_pollJava();
        assertEquals(1, count("nativeHandleDeepLink(https://example.com/gift)"));
    }

    @Test
    public void anAppLinkInAnyCaseReachesTheEngineOnceButNotFromRecents() {
        Intent fromRecents = new Intent(Intent.ACTION_VIEW, Uri.parse("smash://old"));
        // Marks the intent as relaunched from recents, whose link must not be replayed.
        fromRecents.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        game.newIntent(fromRecents);
        // An upper-case scheme is still taken as an app link and reaches the engine unchanged.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("SMASH://room/7")));
        SmashActivity.JNI_pollJava();
        SmashActivity.JNI_pollJava();
        assertEquals(1, count("nativeHandleDeepLink(SMASH://room/7)"));
        assertEquals(0, count("nativeHandleDeepLink(smash://old)"));
    }

    @Test
    public void theFriendInviteSharesTheShortLink() {
        new DynamicLinksHelper().createFriendInviteLink("https://example.com/invite?u=1", "https://example.page.link",
                "com.evromex.rumblestars", "https://example.com/app", "com.example.ios", "Join", "Play with me", "https://example.com/i.png");
        // Idling runs the main-looper work that finishes the link and starts the share chooser.
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Starting with the link domain and having no query marks the shortened form, not the long
        // link with parameters.
        assertTrue(shared, shared.startsWith("https://example.page.link/") && !shared.contains("?"));
    }
}
