// Stand-in for Play billing (see BillingClient): a purchase that the account owns.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String productId;
    final String productType;

    Purchase(String orderId, String productId, String productType) {
        this.orderId = orderId;
        this.productId = productId;
        this.productType = productType;
    }

    /** The order id. */
    public String a() {
        return orderId;
    }

    /** The ids of the products bought. */
    public List<String> c() {
        return List.of(productId);
    }
}
