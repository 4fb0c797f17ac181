/*
 * Writes a balance into the bottom bar's credit number text and must run on the UI thread.
 * String.format uses the default locale with two decimals, so 3.456 becomes 3.46.
 */
package com.zalrano.lion.call;

import android.widget.TextView;

import com.hitalkphone.hitalk.R;

class CreditTextUpdater implements Runnable {
    final DialpadBottomBar bar;
    private final float credit;

    CreditTextUpdater(DialpadBottomBar bar, float credit) {
        this.bar = bar;
        this.credit = credit;
    }

    @Override
    public void run() {
        ((TextView) bar.creditView.findViewById(R.id.dialpad_credit_number)).setText(String.format("%.2f", credit));
    }
}
