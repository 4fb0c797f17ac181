/*
 * Starts the Google Play buy screen from the PendingIntent in its extras, waits for its answer,
 * and hands the result code, the returned data and the request id to the live
 * GooglePlayPurchaseService through onBuyResult, then closes. Every path ends in deliver, so the
 * screen never stays open once the buy screen is done.
 */
package com.tormerio.iap.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Runs Google Play's buy screen (a BUY_INTENT) for GooglePlayPurchaseService and hands its answer
 * back to the service.
 */
public class GooglePlayPurchaseActivity extends Activity {
    static final String EXTRA_BUY_INTENT = "BUY_INTENT";
    static final String EXTRA_REQUEST_ID = "requestId";
    private static final int REQUEST_BUY = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the buy screen started earlier is still running, and its answer still
        // arrives through onActivityResult, so starting it again is skipped.
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra(EXTRA_BUY_INTENT);
        try {
            // A missing BUY_INTENT extra makes buyIntent null; the resulting NullPointerException
            // is reported as a cancel.
            startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | NullPointerException e) {
            deliver(RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BUY) {
            deliver(resultCode, data);
        }
    }

    private void deliver(int resultCode, Intent data) {
        if (GooglePlayPurchaseService.instance != null) {
            // A missing request id reads as -1. With no live service the answer is dropped, but
            // the screen still finishes.
            GooglePlayPurchaseService.instance.onBuyResult(getIntent().getIntExtra(EXTRA_REQUEST_ID, -1), resultCode, data);
        }
        finish();
    }
}
