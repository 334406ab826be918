// Stand-in for Play billing's client (com.android.billingclient:billing), which is not served here, under the short
// names the app calls. It connects at once and answers from the device's Play account kept below, which owns
// nothing and pays for nothing until a test lets it pay; billing.BillingProcessor buys through it.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static boolean accountPays;
    private boolean ready;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Lets the account pay, or stops it; only tests call this. */
    public static void setAccountPays(boolean pays) {
        accountPays = pays;
    }

    /** Empties the account and stops it paying; only tests call this. */
    public static void resetAccount() {
        ownedPurchases.clear();
        accountPays = false;
    }

    /** Records the account's purchase of a product under a new order id, or gives null while the account does not pay. */
    public static Purchase buy(String productId, String productType) {
        if (!accountPays) {
            return null;
        }
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), productId, productType);
        ownedPurchases.add(purchase);
        return purchase;
    }

    /**
     * Setup is reported as finished at once, in the calling thread. Play billing calls this
     * listener later, after connecting.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /** Gives the account's purchases of the params' product type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.productType.equals(params.productType)) {
                purchases.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /** Whether the client is connected. */
    public boolean d() {
        return ready;
    }

    /** Ends the connection. */
    public void c() {
        ready = false;
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int ERROR = 6;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        /** Purchases are made through billing.BillingProcessor, so this listener is never called. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        /** Builds the client. */
        public BillingClient a() {
            return new BillingClient();
        }
    }
}
