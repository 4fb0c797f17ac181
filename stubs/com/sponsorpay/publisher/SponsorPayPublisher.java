/*
 * Stand-in for the SponsorPay publisher API: the offer wall is the stand-in OfferWallActivity,
 * which has no offers.
 */
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {
    public static final String EXTRA_SHOULD_STAY_OPEN = "EXTRA_SHOULD_STAY_OPEN";

    public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
        Intent intent = new Intent(context, OfferWallActivity.class);
        intent.putExtra(EXTRA_SHOULD_STAY_OPEN, shouldStayOpen);
        return intent;
    }
}
