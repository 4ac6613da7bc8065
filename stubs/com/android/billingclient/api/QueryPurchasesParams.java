/*
 * Stand-in for Google Play Billing, which is served here only as an AAR.
 * The product type whose owned purchases are asked for.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) { params.productType = productType; return this; }
        public QueryPurchasesParams build() { return params; }
    }
}
