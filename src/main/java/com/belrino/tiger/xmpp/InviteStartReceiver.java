/*
 * Handles the invite-start broadcast: it starts the background invite chain and re-arms the same
 * alarm for one day later, so sending restarts daily. Other actions are only logged.
 */
package com.belrino.tiger.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.log.Logger2;

class InviteStartReceiver extends BroadcastReceiver {
    InviteStartReceiver (SmsSender smsSender) {
        this.smsSender = smsSender;
    }

    final SmsSender smsSender;

    @Override
    public void onReceive (Context context, Intent intent) {
        Logger2.debug("onReceive(), action = " + intent.getAction());
        if (intent.getAction().equals("com.belrino.tiger.xmpp.INVITE_START_EVENT")) {
            this.smsSender.startSendingInviteSms();

            AlarmManager alarmManager = (AlarmManager) smsSender.host.getContext()
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent2 = new Intent("com.belrino.tiger.xmpp.INVITE_START_EVENT");
            // Request code 0 with FLAG_CANCEL_CURRENT matches the pending intent SmsSender
            // creates, so it replaces that intent instead of adding a second alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    smsSender.host.getContext(), 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
            // The day is added to the current time, so the next start is one day after this
            // broadcast arrived, not exactly at the configured start hour.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
