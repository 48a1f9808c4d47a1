/*
 * Checks what the attribution layer reports through AnalyticsManager's JNI entry points. It reads
 * the native start and attribution callbacks from the engine log, and the SDK calls from the
 * "Measurement" log tag. Setup in GameTest has already started the SDK, so its start line is the
 * first entry of that log in every test. Purchases take the store price when the product has store
 * details and the reported currency matches. They are dropped when the price doesn't parse or the
 * transaction id is empty.
 */
package com.evromex.rumblestars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evromex.utils.PurchaseManager;

import org.junit.Test;

import java.util.Arrays;

/** The attribution SDK (the Measurement stand-in logs under "Measurement"). */
public class AttributionTest extends GameTest {
    private static final String MEASUREMENT = "Measurement";

    @Test
    public void attributionStartsTracksAndReportsTheInstall() {
        // Setup alone, before any test code runs, has already started the SDK once.
        assertEquals(1, count("nativeKochavaSdkStart(true)"));
        // A fresh install, without campaign data.
        assertEquals(1, count("nativeKochavaAttribution(true, true, , , , , )"));

        AnalyticsManager.JNI_attributionTrackEvent("first_battle");
        AnalyticsManager.JNI_attributionTrackLevelComplete("Arena 1");
        AnalyticsManager.JNI_attributionTrackTutorialComplete();
        // gems_unlisted has no store details, so the given "2.50" is parsed and logged as the
        // double 2.5.
        AnalyticsManager.JNI_attributionTrackPurchase("gems_unlisted", "GPA.1", "2.50", "USD");
        // Only the second argument is linked as account_id; the first one does not appear in the
        // log.
        AnalyticsManager.JNI_sendUserIdentifierHelper("user-7", "install-7", true);

        assertEquals(Arrays.asList(
                "start YOUR_KOCHAVA_APP_GUID",
                "event first_battle",
                "event LEVEL_COMPLETE {name=Arena 1}",
                "event TUTORIAL_COMPLETE {}",
                "event PURCHASE {product_id=gems_unlisted, transaction_id=GPA.1, price=2.5, currency=USD}",
                "identityLink account_id=install-7"), log(MEASUREMENT));
    }

    @Test
    public void aPurchaseTakesTheStorePriceInItsCurrency() {
        // Registers the SKU and fetches its details; idle() runs the main-looper work that
        // delivers them, without which no store price would be known for the purchases below.
        PurchaseManager.addSku("gems_small");
        PurchaseManager.updateDetails();
        idle();
        // 990000 micros is 0.99, the price the USD purchase below reports instead of the 5.00
        // passed in.
        assertTrue(PurchaseManager.getProductDetails("gems_small").contains("\"price_amount_micros\":990000"));

        AnalyticsManager.JNI_attributionTrackPurchase("gems_small", "GPA.2", "5.00", "USD");
        // Same product in another currency: the store price is not used and the given 5.00 stands.
        AnalyticsManager.JNI_attributionTrackPurchase("gems_small", "GPA.3", "5.00", "EUR");
        // A price that doesn't parse as a number drops the event entirely.
        AnalyticsManager.JNI_attributionTrackPurchase("gems_unlisted", "GPA.4", "five", "USD");
        // An empty transaction id also drops the event.
        AnalyticsManager.JNI_attributionTrackPurchase("gems_small", "", "5.00", "USD");

        assertEquals(Arrays.asList(
                "start YOUR_KOCHAVA_APP_GUID",
                "event PURCHASE {product_id=gems_small, transaction_id=GPA.2, price=0.99, currency=USD}",
                "event PURCHASE {product_id=gems_small, transaction_id=GPA.3, price=5.0, currency=EUR}"),
                log(MEASUREMENT));
    }
}
