/*
 * Drives MainActivity's Flutter channels through FlutterHostExample.start and send. Each reply is
 * checked against the static Play account kept by BillingClient. Every test begins on an empty
 * account that does not pay. A test lets the account pay or records a purchase only where a
 * purchase must succeed. Where a reply depends on purchases made after the host started, the test
 * starts a new MainActivity.
 */
package com.renvira.mobilegameengine;

import static com.renvira.mobilegameengine.FlutterHostExample.send;
import static com.renvira.mobilegameengine.FlutterHostExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvira.mobilegameengine.FlutterHostExample.Reply;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void unpaidAccount() {
        // The account is static, so without this reset one test's purchases and paying flag would
        // carry into the next.
        BillingClient.resetAccount();
    }

    private static Object restoredPurchase() {
        // A newly started host queries the account as it is now; an error reply comes back as
        // "code: message" text rather than a value.
        Reply reply = send(start(), "GetRestorePurchase", "triggerRestorePurchase", null);
        return reply.error != null ? reply.error : reply.value;
    }

    @Test
    public void versionChannelGivesTheSdkVersion() {
        // Holds only while Robolectric emulates SDK level 35.
        assertEquals(35, send(start(), "GetAndroidversion", "VersionChannel", null).value);
    }

    @Test
    public void checkSubscriptionIsActiveOnlyWhileThePlayAccountOwnsAPurchase() {
        assertEquals("Expired", send(start(), "MyNativeChannel", "checkSubscription", null).value);

        BillingClient.setAccountPays(true);
        BillingClient.buy("max2d_sku_k7_weekly", BillingClient.ProductType.SUBS);
        // A new MainActivity is started after the purchase, so its check sees the weekly
        // subscription now owned.
        assertEquals("Active", send(start(), "MyNativeChannel", "checkSubscription", null).value);
    }

    @Test
    public void pricingGivesFivePricesWithTheYearlyOneAsItsWeeklyShare() {
        // The yearly id carries a weekly share of the yearly price, 49.99 / 52 ≈ 0.96, written
        // with a space after the sign; the full yearly price is under only_price_yearly.
        assertEquals(Map.of("max2d_sku_k7_weekly", "$4.99", "sku_k6_yearly", "$ 0.96", "only_price_yearly", "$49.99",
                        "lifetime_jun_2024", "$99.99", "lifetime_special", "$59.99"),
                send(start(), "SeeProductPricing", "triggerGetPricing", null).value);
    }

    @Test
    public void inAppSubscriptionReportsTheProductBoughtOnlyOnceTheAccountPays() {
        // One one-off product and one subscription, each on a reset account and a newly started
        // host.
        for (String productId : new String[]{"lifetime_jun_2024", "max2d_sku_k7_weekly"}) {
            BillingClient.resetAccount();
            MainActivity activity = start();
            Reply unpaid = send(activity, "INAPPSUB", "triggerInAppSub", Map.of("subscriptionID", productId));
            // While the account does not pay, the call gets neither value nor error, which Reply
            // prints as "no reply".
            assertEquals("no reply", unpaid.toString());

            BillingClient.setAccountPays(true);
            Reply paid = send(activity, "INAPPSUB", "triggerInAppSub", Map.of("subscriptionID", productId));
            assertEquals(productId, ((Map<?, ?>) paid.value).get("subscriptionId"));
            // The purchase reply must equal what a restore from a new host gives, so both carry
            // the same ids.
            assertEquals(restoredPurchase(), paid.value);
        }
    }

    @Test
    public void restoreGivesTheOwnedProductAndOrderIdOrNoPurchase() {
        // With nothing owned, restore answers an error, which restoredPurchase returns as code and
        // message.
        assertEquals("NO_PURCHASE: No valid purchase found to restore", restoredPurchase());

        BillingClient.setAccountPays(true);
        String orderId = BillingClient.buy("lifetime_special", BillingClient.ProductType.INAPP).a();
        // Restore reports the special lifetime purchase under lifetime_jun_2024, with that
        // purchase's own order id.
        assertEquals(Map.of("subscriptionId", "lifetime_jun_2024", "subscriptionTransId", orderId), restoredPurchase());
    }

    @Test
    public void reviewClosesAndOpensTheStorePageOnlyWithoutThePlayStore() {
        MainActivity activity = start();
        // Without the Play Store package, triggerReview still answers review_closed and also opens
        // the market page.
        assertEquals("review_closed", send(activity, "in_app_review_channel", "triggerReview", null).value);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.renvira.mobilegameengine", store.getDataString());

        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // Once com.android.vending is installed, the same call opens no activity.
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        assertEquals("review_closed", send(activity, "in_app_review_channel", "triggerReview", null).value);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void everyChannelAnswersAnUnknownMethodAsNotImplemented() {
        MainActivity activity = start();
        for (String channel : new String[]{"MyNativeChannel", "MyInAppPurchase", "GetAndroidversion", "PublishChannel",
                "in_app_review_channel", "INAPPSUB", "SeeProductPricing", "GetRestorePurchase"}) {
            assertTrue(channel, send(activity, channel, "unknown", null).notImplemented);
        }
    }
}
