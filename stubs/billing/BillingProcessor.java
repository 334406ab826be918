// Stand-in for the billing library's processor (com.anjlab.android.iab.v3.BillingProcessor, whose served versions
// lack the package and the short names the app calls). It sells the products of catalog.properties beside it
// through the Play account of the BillingClient stand-in: while the account does not pay, every purchase fails.
package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingProcessor {
    private static final Properties catalog = loadCatalog();
    private final IBillingHandler handler;
    private boolean initialized;

    /**
     * The context and license key are ignored, and initialisation is reported at once inside the
     * constructor. The anjlab library reports it only after its Play billing connection is set up.
     */
    public BillingProcessor(Context context, String licenseKey, String developerPayload, IBillingHandler handler) {
        this.handler = handler;
        initialized = true;
        handler.b();
    }

    private static Properties loadCatalog() {
        Properties products = new Properties();
        try (InputStream in = BillingProcessor.class.getResourceAsStream("catalog.properties")) {
            products.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return products;
    }

    /** Whether the processor is initialised. */
    public boolean c0() {
        return initialized;
    }

    /** Releases the processor. */
    public void q0() {
        initialized = false;
    }

    /** The details of the subscriptions of these ids that the catalog holds. */
    public void U(ArrayList<String> productIds, ISkuDetailsResponseListener listener) {
        loadDetails(productIds, listener);
    }

    /** The details of the in-app products of these ids that the catalog holds. */
    public void Q(ArrayList<String> productIds, ISkuDetailsResponseListener listener) {
        loadDetails(productIds, listener);
    }

    private void loadDetails(List<String> productIds, ISkuDetailsResponseListener listener) {
        if (!initialized) {
            listener.onSkuDetailsError("Billing is not initialized");
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String productId : productIds) {
            String entry = catalog.getProperty(productId);
            if (entry != null) {
                String[] priceAndCurrency = entry.trim().split("\\s+");
                details.add(new SkuDetails(productId, Double.parseDouble(priceAndCurrency[0]), priceAndCurrency[1]));
            }
        }
        listener.onSkuDetailsResponse(details);
    }

    /** Buys an in-app product. */
    public void o0(Activity activity, String productId) {
        purchase(productId, BillingClient.ProductType.INAPP);
    }

    /** Subscribes. */
    public void B0(Activity activity, String productId) {
        purchase(productId, BillingClient.ProductType.SUBS);
    }

    /**
     * This buys at once, in the calling thread, with no Play purchase screen. The library reports
     * a purchase only after the user completes Play's purchase flow.
     */
    private void purchase(String productId, String productType) {
        Purchase purchase = initialized && catalog.containsKey(productId) ? BillingClient.buy(productId, productType) : null;
        if (purchase == null) {
            handler.onBillingError(BillingClient.BillingResponseCode.ERROR, new IllegalStateException("The purchase of " + productId + " was declined"));
        } else {
            handler.onProductPurchased(productId, new PurchaseInfo(purchase.a()));
        }
    }

    /** Reloads the owned purchases, which the account holds. */
    public void m0(IPurchasesResponseListener listener) {
        if (initialized) {
            listener.b();
        } else {
            listener.a();
        }
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        /** The purchase history is restored. */
        void a();

        void onBillingError(int errorCode, Throwable error);

        /** The processor is initialised. */
        void b();
    }

    public interface IPurchasesResponseListener {
        /** The owned purchases are loaded. */
        void b();

        /** They could not be loaded. */
        void a();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> skuDetails);

        void onSkuDetailsError(String errorDescription);
    }
}
