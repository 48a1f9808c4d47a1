package com.android.billingclient.api;

/** Stand-in for a Play Billing product that a details query could not return (not in the catalogue). */
public class UnfetchedProduct {
    /** Status code used here for an id missing from the catalogue. */
    public static final int NOT_IN_CATALOGUE = 1;

    private final String productId;
    private final int statusCode;

    UnfetchedProduct(String productId, int statusCode) {
        this.productId = productId;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
