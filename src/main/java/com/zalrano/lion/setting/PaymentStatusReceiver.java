package com.zalrano.lion.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Receives the payment library's status broadcast and hands its extras to the payment manager on
 * the main thread.
 */
public class PaymentStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Handler(Looper.getMainLooper()).post(new PaymentStatusRunnable(this, intent.getExtras()));
    }
}
