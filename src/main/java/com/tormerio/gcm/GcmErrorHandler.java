/*
 * Arms a one-shot AlarmManager broadcast that asks for GCM registration to be retried once the
 * stored backoff (ms) has elapsed. It reads that backoff from GcmRegistrar before scheduling and
 * writes the doubled value back afterwards.
 */
package com.tormerio.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tormerio.log.Logger2;
import com.tormerio.push.gcm.GcmRegistrar;

/**
 * Handles a recoverable GCM registration error: a retry broadcast is scheduled after the stored
 * backoff, and the backoff doubles for the next error.
 */
public class GcmErrorHandler {
    static final String RETRY_ACTION = "com.google.android.gcm.intent.RETRY";

    public static void handleError(Context context, String error) {
        int backoff = GcmRegistrar.getBackoff(context);
        Logger2.log("iHSGCMRegistrar", "registration error " + error + ", retrying in " + backoff + " ms");
        Intent retryIntent = new Intent(RETRY_ACTION);
        // Package and category limit the retry broadcast to this app's own receivers.
        retryIntent.setPackage(context.getPackageName());
        retryIntent.addCategory(context.getPackageName());
        // Each call builds a matching PendingIntent, so set() replaces a retry alarm that is still
        // pending instead of adding a second one.
        PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, retryPendingIntent);
        // A backoff of 3000 gives 6000 for the next error, then 12000.
        GcmRegistrar.setBackoff(context, backoff * 2);
    }
}
