// Stand-in for Play billing (see BillingClient).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    /** A new builder. */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /** Builds the params. */
        public QueryPurchasesParams a() {
            // A null product type passes here; Play billing's build() throws on it.
            return new QueryPurchasesParams(productType);
        }
    }
}
