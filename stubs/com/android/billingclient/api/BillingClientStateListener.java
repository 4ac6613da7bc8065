/*
 * Stand-in for Google Play Billing, which is served here only as an AAR.
 * Told when the connection is up.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
