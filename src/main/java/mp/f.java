/*
 * Holds the values of one payment request, set once through the package-private constructor that
 * g.a() calls. a(context) turns them into an Intent for MpActivity, carrying each value as its own
 * extra.
 */
package mp;

import android.content.Context;
import android.content.Intent;

/**
 * A payment request built by {@link g}; a(context) makes the Intent that opens MpActivity.
 */
public class f {

    final String serviceId;
    final String appSecret;
    final String productName;
    final String displayString;
    final double creditsMultiplier;
    final boolean consumable;
    final int logoResourceId;

    f(String serviceId, String appSecret, String productName, String displayString, double creditsMultiplier,
      boolean consumable, int logoResourceId) {
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.productName = productName;
        this.displayString = displayString;
        this.creditsMultiplier = creditsMultiplier;
        this.consumable = consumable;
        this.logoResourceId = logoResourceId;
    }

    public Intent a(Context context) {
        Intent intent = new Intent(context, MpActivity.class);
        intent.putExtra("com.fortumo.android.extra.SERVICE_ID", serviceId);
        intent.putExtra("com.fortumo.android.extra.APP_SECRET", appSecret);
        intent.putExtra("com.fortumo.android.extra.PRODUCT_NAME", productName);
        intent.putExtra("com.fortumo.android.extra.DISPLAY_STRING", displayString);
        intent.putExtra("com.fortumo.android.extra.CREDITS_MULT", creditsMultiplier);
        // The boolean travels as an int: a consumable product gives PRODUCT_TYPE 0, any other
        // gives 1. g defaults consumable to true, so an untouched builder sends 0.
        intent.putExtra("com.fortumo.android.extra.PRODUCT_TYPE", consumable ? 0 : 1);
        intent.putExtra("com.fortumo.android.extra.LOGO_RESOURCE_ID", logoResourceId);
        return intent;
    }
}
