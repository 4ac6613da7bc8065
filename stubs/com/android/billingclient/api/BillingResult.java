/*
 * Stand-in for Google Play Billing, which is served here only as an AAR.
 * A response code, as the real class (no debug message here).
 */
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;

    public int getResponseCode() { return responseCode; }
    public String getDebugMessage() { return ""; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) { result.responseCode = responseCode; return this; }
        public BillingResult build() { return result; }
    }
}
