/*
 * Stand-in for Google Play Billing, which is served here only as an AAR.
 * A product that a product query found: its id and type.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) { this.productId = productId; this.productType = productType; }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
}
