// Stand-in for the billing library's product details (see billing.BillingProcessor), under the short names the app reads.
package com.anjlab.android.iab.v3;

import java.text.NumberFormat;
import java.util.Currency;

public class SkuDetails {
    /** The product id. */
    public final String b;
    /** The currency code. */
    public final String f;
    /** The price. */
    public final double g;
    /** The price as text, in its currency. */
    public final String p;

    public SkuDetails(String productId, double price, String currencyCode) {
        b = productId;
        f = currencyCode;
        g = price;
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        p = format.format(price);
    }
}
