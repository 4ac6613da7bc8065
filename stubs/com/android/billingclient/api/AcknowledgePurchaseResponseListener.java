/*
 * Stand-in for Google Play Billing, which is served here only as an AAR.
 * Gets the result of an acknowledge.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
