/*
 * Stand-in for Google Play Billing, which is served here only as an AAR.
 * Gets the result of a consume.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
