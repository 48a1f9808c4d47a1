package com.android.billingclient.api;

/** Stand-in for the Play Billing product-details callback (the caller passes it as a lambda). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
