/*
 * Calls the AnalyticsManager entry points and compares, in order, the lines logged under the
 * Firebase Analytics and Crashlytics tags, which log() returns per tag. It pins down how names are
 * rewritten, how a comma-separated attribute string becomes event parameters, and which calls the
 * sending switch holds back.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** What reaches the Firebase Analytics and Crashlytics stand-ins (their log tags). */
public class AnalyticsTest extends GameTest {
    private static final String ANALYTICS = "FirebaseAnalytics";
    private static final String CRASHLYTICS = "FirebaseCrashlytics";

    @Test
    public void eventsPropertiesAndCrashReportsReachFirebase() {
        AnalyticsManager.JNI_setSendingOk(true);
        AnalyticsManager.JNI_sendLevelStart("Arena 1");
        AnalyticsManager.JNI_sendLevelEnd("Arena 1", false, "stars,2");
        AnalyticsManager.JNI_sendPurchase(true, "0.99", "USD", "Gem Pouch", "gems", "gems_small", "source,shop");
        AnalyticsManager.JNI_sendLogin("google play", true, "");
        AnalyticsManager.JNI_logFullSynced("yes");
        AnalyticsManager.JNI_logIssuesInTutorial(1, 2, 3);
        AnalyticsManager.JNI_logScreenShownHelper("Shop");
        AnalyticsManager.JNI_sendUserIdentifierHelper("user-7", "install-7", false);
        AnalyticsManager.JNI_logAssertHelper("bad index");

        // Spaces become underscores, parameters are listed sorted by key, and a "key,value"
        // attribute string adds its pairs to the event's own. The three tutorial numbers pack as
        // 3·1000000 + 2·1000 + 1 = 3002001, and Analytics gets the install id while Crashlytics
        // gets the user id.
        assertEquals(Arrays.asList(
                "logEvent level_start {name=Arena_1}",
                "logEvent level_end {name=Arena_1, ok=false, stars=2}",
                "logEvent purchase {currency=USD, itemId=gems_small, itemName=Gem_Pouch, itemType=gems, ok=true, priceDecNumber=0.99, source=shop}",
                "logEvent login {name=google_play, ok=true}",
                "setUserProperty Full_Synced=yes",
                "setUserProperty Issues_In_Tutorial=3002001",
                "logEvent view_item {name=Screen_Shop}",
                "setUserId install-7"), log(ANALYTICS));
        // A screen reaches Crashlytics as the readable "Screen Shop", while Analytics gets a
        // view_item event with the underscored name; an assert is both logged and recorded as an
        // exception with the same message.
        assertEquals(Arrays.asList(
                "setCustomKey Screen=Screen Shop",
                "log Screen Shop",
                "setUserId user-7",
                "log Assert, Reason: bad index",
                "recordException java.lang.Exception: Assert, Reason: bad index"), log(CRASHLYTICS));
    }

    @Test
    public void attributesAreCommaSeparatedKeysAndValues() {
        // Keys lose the colon as well as the space (Hero: Name becomes Hero_Name); an odd number
        // of items drops every pair, not just the last item, and a single item or null gives no
        // parameters.
        AnalyticsManager.JNI_sendCustomEvent("Boss Fight", "mode,ranked,Hero: Name,Iron Fist");
        AnalyticsManager.JNI_sendCustomEvent("odd", "mode,ranked,alone");
        AnalyticsManager.JNI_sendCustomEvent("single", "mode");
        AnalyticsManager.JNI_sendCustomEvent("none", null);

        assertEquals(Arrays.asList(
                "logEvent Boss_Fight {Hero_Name=Iron_Fist, mode=ranked}",
                "logEvent odd {}",
                "logEvent single {}",
                "logEvent none {}"), log(ANALYTICS));
    }

    @Test
    public void theSendingSwitchHoldsBackStandardEventsOnly() {
        AnalyticsManager.JNI_setSendingOk(false);
        AnalyticsManager.JNI_sendLevelStart("Arena 1");
        AnalyticsManager.JNI_sendAddToCart("0.99", "USD", "Gem Pouch", "gems", "gems_small", "");
        AnalyticsManager.JNI_logActivateStateHelper("Battle");
        AnalyticsManager.JNI_sendCustomEvent("tutorial step");
        AnalyticsManager.JNI_logLag("high");
        // With sending off, level start, add-to-cart and the state log produce no analytics line,
        // while the custom event and the lag property still go out, and the state still reaches
        // Crashlytics.
        assertEquals(Arrays.asList("logEvent tutorial_step {}", "setUserProperty Lagged=high"), log(ANALYTICS));
        assertEquals(Arrays.asList("setCustomKey Screen=State Battle", "log State Battle"), log(CRASHLYTICS));

        AnalyticsManager.JNI_setSendingOk(true);
        AnalyticsManager.JNI_sendLevelStart("Arena 2");
        // Index 2, because the two lines logged while sending was off are still in the list.
        assertEquals("logEvent level_start {name=Arena_2}", log(ANALYTICS).get(2));
    }
}
