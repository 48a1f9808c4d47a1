package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing client: connects at once, owns no purchases, answers product
 * queries from the catalogue in /billing/catalogue.json, and every purchase flow comes back
 * unpaid (USER_CANCELED). All answers are delivered immediately on the calling thread.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTED = 2;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static Map<String, ProductDetails> catalogue;

    private final PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub; the library binds to the Play Store service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * The params are ignored here, so no purchase in this stub is ever pending.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Unlike the library, this stub never calls onBillingServiceDisconnected, and connectionState
     * never goes back to DISCONNECTED.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
    }

    /**
     * The params are ignored.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        Map<String, ProductDetails> known = catalogue();
        List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            ProductDetails details = known.get(p.productId);
            if (details != null && details.getProductType().equals(p.productType))
                found.add(details);
        }
        responseListener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        StringBuilder ids = new StringBuilder();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList)
            ids.append(ids.length() > 0 ? "," : "").append(p.productDetails.getProductId());
        // The library opens the Play purchase screen and reports later; here the listener hears
        // USER_CANCELED before OK is returned, and with no listener nothing is reported.
        if (listener != null)
            listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "Purchase of " + ids + " not paid"), null);
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // Answers OK for any token, even null, without checking that it belongs to a purchase.
        responseListener.onConsumeResponse(BillingResult.of(BillingResponseCode.OK, ""), params.getPurchaseToken());
    }

    private static synchronized Map<String, ProductDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new HashMap<String, ProductDetails>();
            try (InputStream in = BillingClient.class.getResourceAsStream("/billing/catalogue.json")) {
                JSONArray products = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    catalogue.put(p.getString("id"), new ProductDetails(p.getString("id"), ProductType.INAPP,
                            p.getString("title"), p.getString("description"),
                            new ProductDetails.OneTimePurchaseOfferDetails(p.getString("price"),
                                    p.getLong("micros"), p.getString("currency"))));
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing catalogue unreadable", e);
            }
        }
        return catalogue;
    }
}
