package com.renvira.mobilegameengine;

import android.content.Intent;

/**
 * The paywall: returns the extras "subscriptionId" and "subscriptionTransId" of the plan bought,
 * or "subscriptionId" "Crossed" when closed, on which MainActivity opens TimerActivity.
 */
public class SubscriptionSecondNewActivity extends SubscriptionActivity {
    /**
     * This returns the order id as well, unlike the base class.
     */
    @Override
    void finishWithPurchase(String productId, String orderId) {
        finishWith(new Intent().putExtra("subscriptionId", productId).putExtra("subscriptionTransId", orderId));
    }

    @Override
    void close() {
        // "Crossed" marks a close, so no product id may ever equal it.
        finishWith(new Intent().putExtra("subscriptionId", "Crossed"));
    }
}
