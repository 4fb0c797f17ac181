/*
 * Stand-in for the SponsorPay offer wall screen: there are no offers, so it closes at once with
 * RESULT_CANCELED.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.os.Bundle;

public class OfferWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
