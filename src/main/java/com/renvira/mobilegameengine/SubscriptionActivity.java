/*
 * Shows the plan screen and sends a tapped plan to the billing processor. It finishes with
 * RESULT_OK either through finishWithPurchase after a purchase or through close. A billing error
 * only shows a toast and leaves the screen open. onCreate builds the processor with the intent's
 * "token" extra before showOffer wires the buttons, and onDestroy releases it. Subclasses change
 * what is shown (showOffer) or what the result carries (finishWithPurchase, close), and each path
 * ends in finishWith.
 */
package com.renvira.mobilegameengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.PurchaseInfo;

import billing.BillingProcessor;

/**
 * Offers the weekly, yearly and lifetime plans. Started by MainActivity with the Flutter side's token,
 * it returns the product bought as the extra "result", or no extra when closed.
 */
public class SubscriptionActivity extends Activity {
    static final String WEEKLY_SKU = "max2d_sku_k7_weekly";
    static final String YEARLY_SKU = "sku_k6_yearly";
    static final String LIFETIME_SKU = "lifetime_jun_2024";
    /**
     * This screen has no button for it, but buy still accepts it; TimerActivity sells it as a
     * one-off product, like LIFETIME_SKU.
     */
    static final String SPECIAL_LIFETIME_SKU = "lifetime_special";

    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingProcessor = new BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY", getIntent().getStringExtra("token"), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                // Only the order id from the purchase details goes on to finishWithPurchase.
                finishWithPurchase(productId, details.e.b);
            }

            @Override
            public void a() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Nothing finishes here, so after a failed purchase the screen stays open and
                // returns nothing until a plan succeeds or close is tapped.
                Toast.makeText(SubscriptionActivity.this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void b() {
            }
        });
        // Runs after billingProcessor is assigned, because each button it wires leads to buy,
        // which calls billingProcessor.
        showOffer();
    }

    void showOffer() {
        setContentView(R.layout.activity_subscription);
        findViewById(R.id.weekly).setOnClickListener(v -> buy(WEEKLY_SKU));
        findViewById(R.id.yearly).setOnClickListener(v -> buy(YEARLY_SKU));
        findViewById(R.id.lifetime).setOnClickListener(v -> buy(LIFETIME_SKU));
        findViewById(R.id.close).setOnClickListener(v -> close());
    }

    void buy(String productId) {
        // Both lifetime ids are one-off products bought through o0; weekly and yearly go through
        // B0.
        if (productId.equals(LIFETIME_SKU) || productId.equals(SPECIAL_LIFETIME_SKU)) {
            billingProcessor.o0(this, productId);
        } else {
            billingProcessor.B0(this, productId);
        }
    }

    void finishWithPurchase(String productId, String orderId) {
        // orderId is not used here; SubscriptionSecondNewActivity overrides this to return it.
        finishWith(new Intent().putExtra("result", productId));
    }

    void close() {
        // No extras, so a caller reading "result" gets null although the code is still RESULT_OK.
        finishWith(new Intent());
    }

    void finishWith(Intent data) {
        // A purchase and a close both give RESULT_OK; only the extras tell them apart.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        billingProcessor.q0();
        super.onDestroy();
    }
}
