/*
 * Stand-in for Google Play Billing, which is served here only as an AAR.
 * Gets the purchases that the store lists as owned.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
