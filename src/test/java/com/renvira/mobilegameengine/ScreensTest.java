/*
 * Walks through the screens that MainActivity opens for a Flutter call. Each test sends the call
 * and rebuilds the started screen from the host's intent with open. It then taps a view or lets
 * time run out, and hands the screen's result back to the host with returnFrom. The Reply of the
 * call stays pending until a screen's result arrives, so it is read only after returnFrom.
 * Crossing the paywall chains TimerActivity under that same Reply.
 */
package com.renvira.mobilegameengine;

import static com.renvira.mobilegameengine.FlutterHostExample.send;
import static com.renvira.mobilegameengine.FlutterHostExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.renvira.mobilegameengine.FlutterHostExample.Reply;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Flutter gets empty strings, not missing keys, when the timed offer ends without a purchase.
     */
    private static final Map<String, String> NO_IDS = Map.of("subscriptionId", "", "subscriptionTransId", "");
    private MainActivity host;

    @Before
    public void startWithAnUnpaidAccount() {
        BillingClient.resetAccount();
        // The reset comes before start, so the host begins against an empty account that does not
        // pay.
        host = start();
    }

    /** Starts the screen that the host opened last, with the host's intent. */
    private <T extends Activity> T open(Class<T> screen) {
        // Peeks rather than takes, so returnFrom can still remove this same request later.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The host must pass the call's token argument on to the screen.
        assertEquals("tok", intent.getStringExtra("token"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a view of the screen and hands the host what the screen returned. */
    private void returnFrom(Activity screen, int view) {
        screen.findViewById(view).performClick();
        returnFrom(screen);
    }

    private void returnFrom(Activity screen) {
        // Takes the oldest pending request, which is the one open peeked at for this screen.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        // Gives the host the screen's result code and intent as if the screen had finished
        // normally.
        shadowOf(host).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void paywallHandsFlutterThePlanBought() {
        BillingClient.setAccountPays(true);
        Reply reply = send(host, "MyNativeChannel", "subscriptionChannel", Map.of("token", "tok"));
        // The account pays, so tapping yearly completes the purchase and finishes the screen.
        returnFrom(open(SubscriptionSecondNewActivity.class), R.id.yearly);

        assertEquals("sku_k6_yearly", ((Map<?, ?>) reply.value).get("subscriptionId"));
        // A restore from a new host must give the same ids that the paywall returned.
        assertEquals(send(start(), "GetRestorePurchase", "triggerRestorePurchase", null).value, reply.value);
    }

    @Test
    public void crossingThePaywallOpensTheTimedOfferWhichClosesWithEmptyIds() {
        Reply reply = send(host, "MyNativeChannel", "subscriptionChannel", Map.of("token", "tok"));
        returnFrom(open(SubscriptionSecondNewActivity.class), R.id.close);
        // Closing the paywall sends nothing to Flutter yet; the host opens TimerActivity instead.
        assertNull(reply.value);

        returnFrom(open(TimerActivity.class), R.id.close);
        assertEquals(NO_IDS, reply.value);
    }

    @Test
    public void theTimedOfferRunningOutHandsFlutterEmptyIds() {
        Reply reply = send(host, "MyNativeChannel", "subscriptionChannel", Map.of("token", "tok"));
        returnFrom(open(SubscriptionSecondNewActivity.class), R.id.close);
        TimerActivity timer = open(TimerActivity.class);
        // One minute into the five, 240000 ms remain; (240000 + 999) / 1000 = 240 s gives 4 min 0
        // s, so the label reads 04:00.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals("Offer ends in 04:00", ((TextView) timer.findViewById(R.id.time_left)).getText().toString());
        assertFalse(timer.isFinishing());

        // Idling a whole offer length more passes the end, so onFinish calls close and the screen
        // finishes with no extras.
        ShadowLooper.idleMainLooper(TimerActivity.OFFER_MILLIS, TimeUnit.MILLISECONDS);
        returnFrom(timer);
        assertEquals(NO_IDS, reply.value);
    }

    @Test
    public void getDataAndPublishGameHandFlutterTheProductBought() {
        BillingClient.setAccountPays(true);
        Reply data = send(host, "MyInAppPurchase", "getData", Map.of("token", "tok"));
        returnFrom(open(SubscriptionActivity.class), R.id.lifetime);
        // getData hands Flutter the bare product id, not a map.
        assertEquals("lifetime_jun_2024", data.value);

        Reply publish = send(host, "PublishChannel", "publishGame", Map.of("token", "tok"));
        // PublishGameActivity has the base screen's layout and result, so tapping weekly also
        // returns the bare id.
        returnFrom(open(PublishGameActivity.class), R.id.weekly);
        assertEquals("max2d_sku_k7_weekly", publish.value);
    }

    @Test
    public void whileUnpaidAPlanShowsAToastAndClosingReturnsNothing() {
        Reply reply = send(host, "MyInAppPurchase", "getData", Map.of("token", "tok"));
        SubscriptionActivity screen = open(SubscriptionActivity.class);
        screen.findViewById(R.id.weekly).performClick();
        // Without a paying account the purchase fails: the screen stays open and shows the
        // purchase_failed toast.
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());

        returnFrom(screen, R.id.close);
        // Closing returns no "result" extra, which the host passes to Flutter as an empty string.
        assertEquals("", reply.value);
    }
}
