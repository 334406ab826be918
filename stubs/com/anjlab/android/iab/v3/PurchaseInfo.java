// Stand-in for the billing library's purchase details (see billing.BillingProcessor), under the short names the app reads.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    /** The purchase's data. */
    public final PurchaseData e;

    public PurchaseInfo(String orderId) {
        e = new PurchaseData(orderId);
    }

    public static class PurchaseData {
        /** The order id. */
        public final String b;

        PurchaseData(String orderId) {
            b = orderId;
        }
    }
}
