/*
 * Stand-in for Google Play Billing, which is served here only as an AAR.
 * Gets the products that a product query found.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
