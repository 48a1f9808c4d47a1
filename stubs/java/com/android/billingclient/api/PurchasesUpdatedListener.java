package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing purchase-update callback (purchase flow outcomes). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
