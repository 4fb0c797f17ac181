/*
 * Stand-in for the Play Store's purchase screen behind a BUY_INTENT: it answers at once, unpaid
 * (RESULT_CANCELED, response 1) unless PlayStoreStandIn.payNextPurchase() was called.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlayStorePurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (PlayStoreStandIn.takePaid()) {
            try {
                String[] purchase = PlayStoreStandIn.addPurchase(getIntent().getStringExtra("packageName"),
                        getIntent().getStringExtra("sku"), getIntent().getStringExtra("developerPayload"));
                data.putExtra("RESPONSE_CODE", 0);
                data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
                data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
                setResult(RESULT_OK, data);
            } catch (Exception e) {
                data.putExtra("RESPONSE_CODE", 6);
                setResult(RESULT_CANCELED, data);
            }
        } else {
            data.putExtra("RESPONSE_CODE", 1);
            setResult(RESULT_CANCELED, data);
        }
        // Finishes inside onCreate without showing a screen, so the caller's result arrives
        // without any step by the user.
        finish();
    }
}
