/*
 * Bridges a Flutter UI to native Android screens, Play billing and in-app review through named
 * method channels registered in onCreate. Most handlers store their pending MethodChannel.Result
 * in a field. They then start a native activity, whose onActivityResult later passes data to that
 * stored result by request code, or start a billing query, whose callback passes data to it.
 * Billing starts two seconds after creation. A BillingClient fills the shared purchases list that
 * checkSubscription and restore read, and a BillingProcessor handles purchases and price lookups.
 * Two async price queries meet in the shared prices map, and onDestroy releases billing and nulls
 * every stored result.
 */
package com.renvira.mobilegameengine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import io.flutter.embedding.android.FlutterActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import channel.MethodCall;
import channel.MethodChannel;

import tasks.Task;

import billing.BillingProcessor;

/**
 * Keeps one pending result field per channel flow; each is overwritten by the next call that
 * stores it, so only the latest caller receives data that arrives later.
 */
public class MainActivity extends FlutterActivity {
    BillingClient billingClient;
    private BillingProcessor billingProcessor;

    /**
     * Kept so the timer screen (request code 5) can be started with the same token after the
     * second subscription screen returns Crossed.
     */
    String subscriptionToken = "";
    /**
     * Set when the first report runs and never cleared, so reportSubscriptionResult passes data at
     * most once per activity instance; later reports in the same instance do nothing.
     */
    Boolean subscriptionReported = false;
    /**
     * Filled by the two queries in initBillingClient: lifetime INAPP purchases plus every SUBS
     * purchase. checkSubscription reads only its size, and restorePurchases scans it in order.
     */
    List<com.android.billingclient.api.Purchase> purchases = new ArrayList<>();
    /**
     * Replaced by subscriptionID on each triggerInAppSub call; onProductPurchased compares this
     * field, not the callback's productId, to choose the lifetime path.
     */
    String selectedSku = "max2d_sku_k7_weekly";
    String weeklySku = "max2d_sku_k7_weekly";
    String yearlySku = "sku_k6_yearly";
    /**
     * Extra key in prices so the yearly SKU can carry both a derived seven-day figure and the
     * listed yearly string p.
     */
    String yearlyPriceKey = "only_price_yearly";
    private static final String developerPayload = null;
    String lifetimeSku = "lifetime_jun_2024";
    String specialLifetimeSku = "lifetime_special";
    ArrayList<String> pricingProducts = new ArrayList<>();

    /**
     * Shared by both price queries. There are five keys in all (weekly, yearly, yearlyPriceKey,
     * lifetime, special lifetime), and whichever callback brings the map to five passes it on and
     * clears it.
     */
    HashMap<String, String> prices = new HashMap<>();

    /**
     * Shared by the MyNativeChannel handler, which overwrites it on every call, and by request
     * codes 3 and 5 in onActivityResult.
     */
    MethodChannel.Result subscriptionChannelResult;
    MethodChannel.Result inAppPurchaseResult;
    MethodChannel.Result publishGameResult;
    MethodChannel.Result pendingResult;
    MethodChannel.Result pricingResult;
    MethodChannel.Result restorePurchaseResult;
    MethodChannel.Result subscriptionResult;


    /**
     * Builds a fresh BillingClient and BillingProcessor on each call, replacing any earlier ones;
     * exceptions are only logged, so callers see no failure. It is skipped once the activity is
     * finishing or destroyed, since the delayed post from onCreate can fire after the user has
     * left.
     */
    private void initBillingClient() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        try {
            billingClient = BillingClient.newBuilder(this)
                    .setListener((billingResult, list) -> {
                        // Purchase updates are not handled here
                    })
                    .b()
                    .a();

            // The purchase list is rebuilt only after setup reports OK; on failure or disconnect
            // it just logs, and purchases keeps whatever it held.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                        // Cleared first so a repeated setup rebuilds the list instead of adding
                        // duplicates; the two queries below are asynchronous, so their entries can
                        // land in either order.
                        purchases.clear();

                        // Query INAPP purchases
                        billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.a().setProductType(BillingClient.ProductType.INAPP).a(),
                                (result, list) -> {
                                    if (result.b() == BillingClient.BillingResponseCode.OK) {
                                        if (list != null) {
                                            for (com.android.billingclient.api.Purchase purchase : list) {
                                                // Only INAPP purchases whose c() contains one of the
                                                // two lifetime SKUs are kept; other one-time
                                                // purchases are skipped.
                                                if (purchase.c().contains(lifetimeSku) || purchase.c().contains(specialLifetimeSku)) {
                                                    purchases.add(purchase);
                                                }
                                            }
                                        }
                                    } else {
                                        Log.w("TAG_SS", "INAPP query failed: " + result.b());
                                    }
                                });

                        // Query SUBSCRIPTION purchases
                        billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.a().setProductType(BillingClient.ProductType.SUBS).a(),
                                (result, list) -> {
                                    try {
                                        if (result.b() == BillingClient.BillingResponseCode.OK) {
                                            if (list != null) {
                                                // Unlike the INAPP query, every SUBS purchase is
                                                // added unfiltered, so any subscription makes
                                                // checkSubscription answer Active.
                                                purchases.addAll(list);
                                            }
                                            Log.d("TAG_SS", "Purchases loaded: " + purchases.size());
                                        } else {
                                            Log.w("TAG_SS", "Failed to query purchases: " + result.b());
                                        }
                                    } catch (Exception e) {
                                        Log.e("TAG_SS", "Error processing purchases", e);
                                    }
                                });
                    } else {
                        Log.w("TAG_SS", "Billing setup failed: " + billingResult.b());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.w("TAG_SS", "Billing service disconnected");
                }
            });

            // Initialize billing processor
            billingProcessor = new BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY",developerPayload, new BillingProcessor.IBillingHandler() {
                // For a lifetime selection, the purchase is reported at once with details.e.b as
                // the transaction id. For any other selection, the report waits until m0 calls
                // back b, and a callback to a shows a toast with no report.
                @Override
                public void onProductPurchased(String productId, PurchaseInfo details) {
                    Log.d("TAG_KKKK11", "onProductPurchased: " + productId);
                    if (selectedSku.equals(lifetimeSku) || selectedSku.equals(specialLifetimeSku)) {
                        reportSubscriptionResult(selectedSku, details.e.b, false);
                    } else {
                        Log.d("TAG_KKKK13", "onProductPurchased: " + productId);
                        billingProcessor.m0(new BillingProcessor.IPurchasesResponseListener() {
                            @Override
                            public void b() {
                                reportSubscriptionResult(productId, details.e.b, false);
                            }

                            @Override
                            public void a() {
                                showToast("Subscriptions update error.");
                            }
                        });
                    }
                }

                @Override
                public void a() {
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    // Errors are only logged, and only when the selected SKU is not lifetimeSku;
                    // no stored result is touched here.
                    if (!selectedSku.equals(lifetimeSku)) {
                        Log.d("TAG_KKKK", "onBillingError: " + error);
                    }
                }

                @Override
                public void b() {
                }
            });
        } catch (Exception e) {
            Log.e("MainActivity", "Error initializing billing", e);
        }
    }

    /*
     * Helper Methods
     */
    private void openAppInPlayStore() {
        final String appPackageName = getPackageName(); // package name of the app
        Log.d("TAG_AAAAAAAAA", "openAppInPlayStore: " + appPackageName);
        try {
            // The market scheme needs a store app to resolve it; when none is installed,
            // ActivityNotFoundException sends the user to the web store page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void showToast(String message) {
        if (!isFinishing()) { // Check if activity still exists
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request codes pair each launched screen with its branch in onActivityResult: 2 subscription,
     * 3 second subscription, 4 publish game, 5 timer.
     */
    private void startSubscriptionActivity(String token) {
        Intent subscriptionIntent = new Intent(MainActivity.this, SubscriptionActivity.class);
        subscriptionIntent.putExtra("token", token);
        startActivityForResult(subscriptionIntent, 2);
    }

    private void startPublishGameActivity(String token) {
        Intent subscriptionIntent = new Intent(MainActivity.this, PublishGameActivity.class);
        subscriptionIntent.putExtra("token", token);
        startActivityForResult(subscriptionIntent, 4);
    }


    private void startSubscriptionSecondActivity(String token) {
        Intent subscriptionIntent = new Intent(MainActivity.this, SubscriptionSecondNewActivity.class);
        subscriptionIntent.putExtra("token", token);
        startActivityForResult(subscriptionIntent, 3);
    }

    private void startTimerActivity(String token) {
        Intent subscriptionIntent = new Intent(MainActivity.this, TimerActivity.class);
        subscriptionIntent.putExtra("token", token);
        startActivityForResult(subscriptionIntent, 5);
    }

    /**
     * Null ids become empty strings, so the map always has both keys with String values. The
     * once-only flag is set before the null check on subscriptionResult, so a report made with no
     * stored result still uses up the single report.
     */
    void reportSubscriptionResult(String productId, String subscriptionTransId, Boolean isError) {
        if (!subscriptionReported) {
            subscriptionReported = true;

            // Prepare data
            String safeProductId = productId != null ? productId : "";
            String safeTransId = subscriptionTransId != null ? subscriptionTransId : "";

            HashMap<String, Object> purchaseData = new HashMap<>();
            purchaseData.put("subscriptionId", safeProductId);
            purchaseData.put("subscriptionTransId", safeTransId);

            if(null != subscriptionResult){
                subscriptionResult.b(purchaseData);
            }
        }
    }

    /**
     * Builds the same map shape as reportSubscriptionResult but has no once-only flag, and leaves
     * restorePurchaseResult stored afterwards.
     */
    void sendRestoredPurchase(String productId, String subscriptionTransId) {
        // Prepare data
        String safeProductId = productId != null ? productId : "";
        String safeTransId = subscriptionTransId != null ? subscriptionTransId : "";

        HashMap<String, Object> purchaseData = new HashMap<>();
        purchaseData.put("subscriptionId", safeProductId);
        purchaseData.put("subscriptionTransId", safeTransId);

        if(null != restorePurchaseResult){
            restorePurchaseResult.b(purchaseData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Billing setup is deferred by 2000 ms on the main looper. Until setup and both purchase
        // queries finish, purchases is empty and checkSubscription answers Expired.
        new Handler(Looper.getMainLooper()).postDelayed(this::initBillingClient, 2000);

        // Each channel is built on E().h().h() with a name string, and the Dart side must use the
        // same name and method strings for a handler to run.
        MethodChannel nativeChannel = new MethodChannel(E().h().h(), "MyNativeChannel");
        nativeChannel.e(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // Stored before the method check, so even an unrecognised call replaces the result
                // that a pending second-subscription or timer screen would later use.
                subscriptionChannelResult = result;

                if (call.a.equals("subscriptionChannel")) {
                    subscriptionToken = call.a("token");
                    // The token is saved in subscriptionToken so that a later Crossed result can
                    // pass it on to the timer screen.
                    startSubscriptionSecondActivity(subscriptionToken);
                } else if(call.a.equals("checkSubscription")){
                    try {
                        Log.d("TAG", "onQueryPurchasesResponse: " + (purchases != null ? purchases.size() : "null"));

                        if (purchases != null) {
                            // Only list size is checked, not purchase state or expiry; for
                            // example, a single lifetime purchase in the list gives Active.
                            if (purchases.size() > 0) {
                                if (null != subscriptionChannelResult) {
                                    subscriptionChannelResult.b("Active");
                                }
                            } else {
                                if (null != subscriptionChannelResult) {
                                    subscriptionChannelResult.b("Expired");
                                }
                            }
                        } else {
                            if (null != subscriptionChannelResult) {
                                subscriptionChannelResult.b("Expired");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("MainActivity", "Error checking subscription", e);
                        if (null != subscriptionChannelResult) {
                            subscriptionChannelResult.b("Expired");
                        }
                    }
                }else {
                    result.c();
                }
            }
        });

        MethodChannel inAppPurchaseChannel = new MethodChannel(E().h().h(), "MyInAppPurchase");
        inAppPurchaseChannel.e(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.a.equals("getData")) {
                    // This result is used later by request code 2 in onActivityResult.
                    inAppPurchaseResult = result;
                    String token = call.a("token");
                    startSubscriptionActivity(token);
                } else {
                    result.c();
                }
            }
        });

        MethodChannel androidVersionChannel = new MethodChannel(E().h().h(), "GetAndroidversion");
        androidVersionChannel.e(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.a.equals("VersionChannel")) {
                    // Passes the device API level as an int, for example 34 on Android 14.
                    result.b(Build.VERSION.SDK_INT);
                } else {
                    result.c();
                }
            }
        });

        MethodChannel publishChannel = new MethodChannel(E().h().h(), "PublishChannel");
        publishChannel.e(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.a.equals("publishGame")) {
                    // This result is used later by request code 4 in onActivityResult.
                    publishGameResult = result;
                    String token = call.a("token");
                    startPublishGameActivity(token);
                } else {
                    result.c();
                }
            }
        });

        MethodChannel reviewChannel = new MethodChannel(E().h().h(), "in_app_review_channel");
        reviewChannel.e((call, result) -> handleReviewChannel(call, result));

        MethodChannel subscriptionChannel = new MethodChannel(E().h().h(), "INAPPSUB");
        subscriptionChannel.e((call, result) -> handleSubscriptionChannel(call, result));

        MethodChannel pricingChannel = new MethodChannel(E().h().h(), "SeeProductPricing");
        pricingChannel.e((call, result) -> handlePricingChannel(call, result));

        // Registering the same channel name again replaces the previous handler
        MethodChannel pricingFromSkusChannel = new MethodChannel(E().h().h(), "SeeProductPricing");
        pricingFromSkusChannel.e((call, result) -> handlePricingFromSkus(call, result));

        MethodChannel restoreChannel = new MethodChannel(E().h().h(), "GetRestorePurchase");
        restoreChannel.e((call, result) -> handleRestoreChannel(call, result));
    }


    /**
     * Scans purchases in list order, sends only the first match and stops. Within one purchase,
     * the lifetime SKUs win over yearly and yearly wins over weekly. For example, a purchase whose
     * c() contains both yearlySku and weeklySku restores as yearly, and a special lifetime
     * purchase is sent under lifetimeSku. The transaction value sent is the purchase's a().
     */
    void restorePurchases() {
        boolean purchaseFound = false;

        if (purchases == null) {
            Log.w("MainActivity", "purchaseList is null in getRestorePurchase");
            return;
        }

        for (int i = 0; i<purchases.size(); i++) {
            String productId = null;
            if (purchases.get(i).c().contains(lifetimeSku) || purchases.get(i).c().contains(specialLifetimeSku)) {
                productId = lifetimeSku;
            } else if (purchases.get(i).c().contains(yearlySku)) {
                productId = yearlySku;
            } else if ((purchases.get(i).c().contains(lifetimeSku))){
                productId = lifetimeSku;
            } else if (purchases.get(i).c().contains(weeklySku)){
                productId = weeklySku;
            } else{
                continue;
            }

            sendRestoredPurchase(productId,purchases.get(i).a());
            purchaseFound = true;
            break;
        }

        // Only the no-match path clears restorePurchaseResult; after a match the result stays
        // stored.
        if (!purchaseFound) {
            Log.w("MainActivity", "No matching purchase found to restore");
            if (restorePurchaseResult != null) {
                restorePurchaseResult.a("NO_PURCHASE", "No valid purchase found to restore", null);
                restorePurchaseResult = null;
            }
        }
    }

    /**
     * Asks the processor through U for the weekly and yearly SKUs; the callback writes up to three
     * keys into the shared prices map.
     */
    void fetchSubscriptionPrices() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(weeklySku);
        skuList.add(yearlySku);

        billingProcessor.U(skuList, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
                Log.d("TAG_A1", "onSkuDetailsResponse: " + skuDetails);

                for (int i = 0; i < skuDetails.size(); i++) {
                    String productId = skuDetails.get(i).b;
                    Log.d("TAG_A1", "onSkuDetailsResponse: " + productId);

                    if (Objects.equals(productId, weeklySku)) {
                        // The weekly entry stores the listed string p unchanged.
                        prices.put(weeklySku, skuDetails.get(i).p);
                    }
                    if (Objects.equals(productId, yearlySku)) {
                        // Derives a seven-day share of g by dividing by 365 and multiplying by 7;
                        // for g = 52.0 this is 52 / 365 * 7 ≈ 0.9973, which formats with two
                        // decimals as 1.00.
                        double price = skuDetails.get(i).g / 365.0;
                        String currencySymbol = skuDetails.get(i).f;

                        // Replaces the raw f with its symbol for the default locale when f is a
                        // valid ISO 4217 code; if Currency.getInstance throws, the raw f stays as
                        // the prefix.
                        try {
                            Currency currency = Currency.getInstance(skuDetails.get(i).f);
                            currencySymbol = currency.getSymbol(Locale.getDefault());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        DecimalFormat df = new DecimalFormat("0.00");
                        String weeklyPrice = currencySymbol + " " + df.format(price * 7);
                        prices.put(yearlySku, weeklyPrice);
                        prices.put(yearlyPriceKey, skuDetails.get(i).p);
                    }
                }

                // Five is the full key count across both fetches. Whichever async callback runs
                // second sees five, passes the map on and clears it. If a SKU is absent from
                // either response, the count stays below five and nothing is passed.
                if (prices.size() == 5) {
                    if (pricingResult != null) {
                        pricingResult.b(prices);
                        pricingResult = null;
                    }
                    prices.clear();
                }
            }

            @Override
            public void onSkuDetailsError(String errorDescription) {
                Log.e("MainActivity", "onSkuDetailsError: " + errorDescription);
                // An error nulls pricingResult, so even if the other fetch later fills all five
                // keys, nothing is passed and the map is only cleared.
                if (pricingResult != null) {
                    try {
                        pricingResult.a("SKU_ERROR", "Error fetching subscription prices: " + errorDescription, null);
                    } catch (Exception e) {
                        Log.e("MainActivity", "Error sending error to Flutter", e);
                    } finally {
                        pricingResult = null;
                    }
                }
            }
        });
    }

    /**
     * Follows the pattern of fetchSubscriptionPrices but goes through Q for the two lifetime SKUs,
     * adding two keys to the shared map.
     */
    void fetchInAppPrices() {
        // Get SkuDetails for the lifetime in-app products
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(lifetimeSku);
        skuList.add(specialLifetimeSku);

        // Query the in-app product details
        billingProcessor.Q(skuList, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
                for (int i = 0; i < skuDetails.size(); i++) {
                    String productId = skuDetails.get(i).b;

                    if (Objects.equals(productId, lifetimeSku)) {
                        Log.d("TAG_PRODUCT", "onSkuDetailsResponse: " + skuDetails.get(i).p);
                       prices.put(lifetimeSku, skuDetails.get(i).p);

                    }

                    if (Objects.equals(productId, specialLifetimeSku)) {
                        prices.put(specialLifetimeSku, skuDetails.get(i).p);
                    }
                }

                if (prices.size() == 5) {
                    if (pricingResult != null) {
                        pricingResult.b(prices);
                        pricingResult = null;
                    }
                    prices.clear();
                }
                Log.d("TAG_A222221", "seePriceInAppPurchase: " + prices);
            }

            @Override
            public void onSkuDetailsError(String errorDescription) {
                Log.e("MainActivity", "onSkuDetailsError: " + errorDescription);
                if (pricingResult != null) {
                    try {
                        pricingResult.a("SKU_ERROR", "Error fetching in-app prices: " + errorDescription, null);
                    } catch (Exception e) {
                        Log.e("MainActivity", "Error sending error to Flutter", e);
                    } finally {
                        pricingResult = null;
                    }
                }
            }
        });
    }

    /**
     * Routes each returned screen's extras by request code to the stored result that launched it.
     * A cancelled screen or one with no data returns early, so its stored result gets nothing from
     * this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            Log.w("MainActivity", "onActivityResult: data is null for requestCode " + requestCode);
            return;
        }

        if (resultCode != RESULT_OK) {
            Log.w("MainActivity", "onActivityResult: resultCode is not OK: " + resultCode);
            return;
        }

        try {
            switch (requestCode) {
                case 2: // SubscriptionActivity result
                    String result = data.getStringExtra("result");
                    if (null != inAppPurchaseResult) {
                        inAppPurchaseResult.b((result == null ? "" : result));
                    }
                    break;
                case 3: // Subscription Second Activity result
                    String subscriptionId = data.getStringExtra("subscriptionId");
                    String subscriptionTransId = data.getStringExtra("subscriptionTransId");
                    // Crossed chains into the timer screen with the saved token instead of
                    // reporting; the timer's own result then arrives as request code 5 and goes to
                    // the same subscriptionChannelResult.
                    if (Objects.equals(subscriptionId, "Crossed")) {
                        startTimerActivity(subscriptionToken);
                    } else {
                        HashMap<String, Object> purchaseData = new HashMap<>();
                        // Null extras become empty strings, so Dart always receives both keys as
                        // strings.
                        purchaseData.put("subscriptionId", (subscriptionId == null ? "" : subscriptionId));
                        purchaseData.put("subscriptionTransId", (subscriptionTransId == null ? "" : subscriptionTransId));

                        if(null != subscriptionChannelResult) {
                            subscriptionChannelResult.b(purchaseData);
                        }
                    }
                    break;
                case 4: // Publish Game Activity result
                    String publishResult = data.getStringExtra("result");
                    if (null != publishGameResult) {
                        publishGameResult.b((publishResult == null ? "" : publishResult));
                    }
                    break;
                case 5: // Timer Activity result
                    String timerSubscriptionId = data.getStringExtra("subscriptionId");
                    String timerSubscriptionTransId = data.getStringExtra("subscriptionTransId");

                    HashMap<String, Object> purchaseData = new HashMap<>();
                    purchaseData.put("subscriptionId", (timerSubscriptionId == null ? "" : timerSubscriptionId));
                    purchaseData.put("subscriptionTransId", (timerSubscriptionTransId == null ? "" : timerSubscriptionTransId));

                    if(null != subscriptionChannelResult) {
                        subscriptionChannelResult.b(purchaseData);
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error in onActivityResult", e);
        }
    }


    /*
     * Review Methods
     */
    private static void onReviewFlowComplete(MethodChannel.Result result, Task task) {
        result.b("review_closed");
    }

    /**
     * When task.o() holds, task.k() is used as the ReviewInfo and the review flow is launched,
     * with review_closed passed once that flow's task calls back. Otherwise the store page opens
     * and review_closed is passed at once, so Dart gets the same string on both paths.
     */
    private void launchReviewFlow(ReviewManager reviewManager, MethodChannel.Result result, Task task) {
        if (task.o()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.k();
            Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
            flow.b(t -> onReviewFlowComplete(result, t));
        } else {
            openAppInPlayStore();
            result.b("review_closed");
        }
    }

    private void handleReviewChannel(MethodCall call, MethodChannel.Result result) {
        if (call.a.equals("triggerReview")) {
            // requestReviewFlow is asynchronous; the callback given to b hands the finished task
            // and the same result to launchReviewFlow.
            ReviewManager reviewManager = ReviewManagerFactory.create(MainActivity.this);

            Task<ReviewInfo> requestReviewFlow = reviewManager.requestReviewFlow();
            requestReviewFlow.b(t -> {
                launchReviewFlow(reviewManager, result, t);
            });
        } else {
            result.c();
        }
    }

    /**
     * subscriptionResult is replaced on every call, including unknown methods, and
     * reportSubscriptionResult later passes its data there. selectedSku must be set before the
     * purchase starts, because onProductPurchased reads it to choose its path.
     */
    private void handleSubscriptionChannel(MethodCall call, MethodChannel.Result result) {
        subscriptionResult = result;

        if (call.a.equals("triggerInAppSub")) {
            String subscriptionID = call.a("subscriptionID");
            selectedSku = subscriptionID;

            // Lifetime SKUs go through o0 and every other id through B0; an id matching neither
            // lifetime SKU, null included, takes the B0 path.
            if (Objects.equals(subscriptionID, lifetimeSku) || Objects.equals(subscriptionID, specialLifetimeSku)) {
                billingProcessor.o0(MainActivity.this, subscriptionID); // Specify the product SKU
            } else {
                billingProcessor.B0(MainActivity.this, subscriptionID);
            }
        } else {
            result.c();
        }
    }

    /**
     * Clears prices before fetching so keys left from an older request cannot count toward five.
     * When the processor is missing or c0() is false, it reruns initBillingClient and passes
     * BILLING_NOT_READY at once, so a later call is needed after setup.
     */
    private void handlePricingChannel(MethodCall call, MethodChannel.Result result) {
        pricingResult = result;
        if (call.a.equals("triggerGetPricing")) {
            prices.clear();

            if (billingProcessor != null && billingProcessor.c0()) {
                fetchSubscriptionPrices();
                fetchInAppPrices();
            } else {
                initBillingClient();
                Log.e("MainActivity", "Billing not ready for pricing");
                if (pricingResult != null) {
                    pricingResult.a("BILLING_NOT_READY", "Billing processor not initialized", null);
                    pricingResult = null;
                }
            }
            Log.d("TAG_A222221", "pricingProduct: " + pricingProducts);
        } else {
            result.c();
        }
    }

    /**
     * Fetches without the readiness check of handlePricingChannel; billingProcessor is assigned
     * only by initBillingClient, which first runs 2000 ms after onCreate.
     */
    private void handlePricingFromSkus(MethodCall call, MethodChannel.Result result) {
        pricingResult = result;
        if (call.a.equals("triggerGetPricing")) {
            prices.clear();
            fetchSubscriptionPrices();
            fetchInAppPrices();
            Log.d("TAG_A222221", "pricingProduct: " + pricingProducts);
        } else {
            result.c();
        }
    }

    /**
     * Stores the result before dispatch so restorePurchases and sendRestoredPurchase can reach it;
     * the restore reads the purchases list already loaded and runs no new query.
     */
    private void handleRestoreChannel(MethodCall call, MethodChannel.Result result) {
        restorePurchaseResult = result;

        if (call.a.equals("triggerRestorePurchase")) {
            restorePurchases();
        } else {
            result.c();
        }
    }

    /**
     * Releases the processor with q0 before super.onDestroy, and calls c on the BillingClient only
     * when d() holds. Every stored result is then nulled, and the callbacks that use stored
     * results check for null first, so ones arriving after destruction pass nothing.
     */
    @Override
    protected void onDestroy() {
        // Clean up resources
        if (billingProcessor != null) {
            billingProcessor.q0();
        }

        super.onDestroy();

        if (billingClient != null && billingClient.d()) {
            try {
                billingClient.c();
            } catch (Exception e) {
                Log.e("MainActivity", "Error ending billing connection", e);
            }
        }

        subscriptionChannelResult = null;
        inAppPurchaseResult = null;
        publishGameResult = null;
        pendingResult = null;
        pricingResult = null;
        restorePurchaseResult = null;
        subscriptionResult = null;
    }
}
