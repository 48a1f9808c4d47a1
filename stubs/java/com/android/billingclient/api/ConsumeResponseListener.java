package com.android.billingclient.api;

/** Stand-in for the Play Billing consume callback. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
