/*
 * Rebuilds SMSVerifyActivity's resend prompt for a given number of seconds and shows it in
 * resendView.
 */
package com.zalrano.lion.prov;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;

class ResendTextRunnable implements Runnable {
    final SMSVerifyActivity activity;
    private final int seconds;

    ResendTextRunnable(SMSVerifyActivity sMSVerifyActivity, int time) {
        super();
        activity = sMSVerifyActivity;
        seconds = time;
    }

    /**
     * Stores each piece on the activity as well as the joined text, in the order prefix, resend
     * link, then the countdown string. BufferType.SPANNABLE keeps the view's text spannable.
     */
    public void run() {
        activity.resendPrefix = activity.getString(R.string.verify_resend_please, new Object[]{Integer.valueOf(seconds)});
        activity.countdownText = activity.getString(R.string.verify_resend_another);
        activity.resendLink = activity.getString(R.string.verify_resend_resend);
        activity.resendMessage = new SpannableStringBuilder(new StringBuilder(String.valueOf(activity.resendPrefix)).append(activity.resendLink).append(activity.countdownText).toString());
        activity.resendView.setText(activity.resendMessage, TextView.BufferType.SPANNABLE);
    }
}
