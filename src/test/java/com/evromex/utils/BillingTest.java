/*
 * Drives PurchaseManager's static API and the listener callbacks of PurchaseManagerGoogle, then
 * checks the lines that reach the engine. Callbacks and calls only queue their results; they
 * appear in the engine log after SmashActivity.JNI_pollJava() delivers them, so each check follows
 * a poll. The manager the activity built is reached by reflection, so tests can feed it
 * BillingResult codes and Purchase objects built from JSON by paid(). A purchase that was
 * delivered but not finished stays pending until finishTransaction, and stopping then starting
 * transactions delivers the unfinished ones again.
 */
package com.evromex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.evromex.rumblestars.GameTest;
import com.evromex.rumblestars.SmashActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BillingTest extends GameTest {

    @Test
    public void productsBuyPaidPurchaseAndConsume() throws Exception {
        assertTrue(PurchaseManager.arePaymentsAvailable());
        PurchaseManager.addSku("gems_small");
        PurchaseManager.addSku("starter_pack");
        // The details query covers both registered SKUs and reaches the engine as one JSON list
        // ending in 0, against -103 when no SKU is registered.
        PurchaseManager.updateDetails();
        SmashActivity.JNI_pollJava();
        String details = PurchaseManager.getProductDetails("gems_small");
        // Prices are in micros, so 990000 stands for 0.99 of the currency.
        assertTrue(details, details.contains("\"price_amount_micros\":990000"));
        assertTrue(engine().stream().anyMatch(l -> l.startsWith("updateBillingProductDetails([{\"productId\":\"gems_small\"")
                && l.contains("\"productId\":\"starter_pack\"") && l.endsWith(", , 0)")));

        PurchaseManager.buyProduct("gems_small");   // the store answers unpaid
        idle();
        SmashActivity.JNI_pollJava();
        // An unpaid answer is reported as a cancel, and the manager stops waiting for a
        // transaction.
        assertEquals(1, count("billingProductCanceled(gems_small)"));
        assertFalse(PurchaseManager.isWaitingForTransaction());

        String json = paid("gems_small", "GPA.1", "tok-1", 1);
        // Response code 0 is BillingResponseCode.OK; the engine gets the raw JSON, product, order
        // id, signature, token and true.
        manager().onPurchasesUpdated(result(0), List.of(new Purchase(json, "sig-1")));
        manager().purchasingEvents.add("purchase flow closed");   // nothing in this build queues one
        SmashActivity.JNI_pollJava();
        assertEquals(1, count("billingProductBought(" + json + ", gems_small, GPA.1, sig-1, tok-1, true)"));
        assertEquals(1, count("sendPurchasingEvent(purchase flow closed)"));
        // The purchase was delivered but not finished, so the manager still waits for it.
        assertTrue(PurchaseManager.isWaitingForTransaction());

        PurchaseManager.finishTransaction("GPA.1");   // consumed, so no longer pending
        assertFalse(PurchaseManager.isWaitingForTransaction());
    }

    @Test
    public void purchaseStatesInvalidProductsAndErrors() throws Exception {
        PurchaseManager.updateDetails();   // no SKUs: nothing to query
        PurchaseManager.addSku("gems_small");
        PurchaseManager.buyProduct("no_such_item");   // unknown to the store
        manager().onPurchasesUpdated(result(0), Arrays.asList(
                new Purchase(paid("gems_small", "GPA.2", "tok-2", 1), "sig"),
                new Purchase(paid("gems_small", "GPA.3", "tok-3", 2), "sig"),
                new Purchase(paid("gems_large", "GPA.4", "tok-4", 1), "sig"),   // not a registered SKU
                new Purchase(paid("gems_small", "GPA.5", "tok-5", 0), "sig"),
                new Purchase(paid("gems_small", "GPA.6", "tok-6", 1), "")));     // unsigned: skipped
        manager().onPurchasesUpdated(result(2), null);          // a live update's error is reported
        manager().onQueryPurchasesResponse(result(2), null);    // a failed owned-purchases query is not
        SmashActivity.JNI_pollJava();

        List<String> billing = new ArrayList<>(engine());
        // Only billing lines are kept, in delivery order, so the list below fixes both their
        // content and their order.
        billing.removeIf(l -> !l.startsWith("billingProduct") && !l.startsWith("updateBillingProductDetails"));
        // Lines do not follow call order: the empty details update, GPA.2 (state 1) bought, the
        // unknown SKU failed with 4, unregistered gems_large failed, state 0 failed as Unspecified
        // state, error 2 reported for no_such_item, and GPA.3 (state 2) pending last. Unsigned
        // GPA.6 and the failed owned-purchases query leave no line.
        assertEquals(Arrays.asList(
                "updateBillingProductDetails(, , -103)",
                "billingProductBought(" + paid("gems_small", "GPA.2", "tok-2", 1) + ", gems_small, GPA.2, sig, tok-2, true)",
                "billingProductFailed(no_such_item, No product details for no_such_item, 4)",
                "billingProductFailed(gems_large, , 0)",
                "billingProductFailed(gems_small, Unspecified state, 0)",
                "billingProductFailed(no_such_item, , 2)",
                "billingProductPending(gems_small)"), billing);
    }

    @Test
    public void stoppedTransactionsWaitAndRestartRedeliversUnfinished() throws Exception {
        // Owned purchases, as the store lists them on connect.
        List<Purchase> owned = new ArrayList<>();
        // i <= 100 makes 101 purchases, tok-0 to tok-100, one more than the limit noted below.
        for (int i = 0; i <= 100; i++)
            owned.add(new Purchase(paid("gems_small", "", "tok-" + i, 1), "sig"));
        // While transactions are stopped, owned purchases are held rather than delivered.
        PurchaseManager.stopBillingTransactions();
        manager().onQueryPurchasesResponse(result(0), owned);
        SmashActivity.JNI_pollJava();
        assertEquals(0, engine().stream().filter(l -> l.startsWith("billingProductBought(")).count());

        // Starting delivers every held purchase once.
        PurchaseManager.startBillingTransactions();
        SmashActivity.JNI_pollJava();
        assertEquals(1, bought("tok-0"));
        assertEquals(1, bought("tok-100"));

        PurchaseManager.startBillingTransactions();   // already started: nothing queued again
        SmashActivity.JNI_pollJava();
        assertEquals(1, bought("tok-100"));

        // Order id absent, so the token stands in for it. Only 100 unfinished purchases are kept:
        // the oldest was dropped and is not delivered again.
        PurchaseManager.finishTransaction("tok-50");
        // Stop then start resends the unfinished purchases: tok-0 was dropped as the oldest and
        // tok-50 was finished, so they stay at 1 while tok-1 and tok-100 reach 2.
        PurchaseManager.stopBillingTransactions();
        PurchaseManager.startBillingTransactions();
        SmashActivity.JNI_pollJava();
        assertEquals(1, bought("tok-0"));
        assertEquals(1, bought("tok-50"));
        assertEquals(2, bought("tok-1"));
        assertEquals(2, bought("tok-100"));
    }

    private static long bought(String token) {
        // Matches on the end of the line, the signature sig and the token, so the JSON and product
        // do not matter.
        return engine().stream().filter(l -> l.startsWith("billingProductBought(") && l.endsWith(", sig, " + token + ", true)")).count();
    }

    private static String paid(String product, String orderId, String token, int state) {
        // An empty orderId leaves that field out; e.g. paid("gems_small", "", "tok-3", 1) gives
        // {"productId":"gems_small","purchaseToken":"tok-3","purchaseState":1}.
        return "{\"productId\":\"" + product + "\"," + (orderId.isEmpty() ? "" : "\"orderId\":\"" + orderId + "\",")
                + "\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}";
    }

    private static BillingResult result(int code) {
        // The debug message is set to empty text, so only the response code varies between
        // results.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    /** The manager the activity made: no public way reaches it, so its private field is read. */
    private PurchaseManagerGoogle manager() throws Exception {
        // This depends on the private field being named purchases; renaming it makes every test
        // here fail with NoSuchFieldException.
        Field field = SmashActivity.class.getDeclaredField("purchases");
        field.setAccessible(true);
        return (PurchaseManagerGoogle) field.get(activity);
    }
}
