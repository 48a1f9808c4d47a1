package com.android.billingclient.api;

/** Stand-in for the Play Billing connection listener: told when setup finishes or the service drops. */
public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
