/*
 * Logs the action of every broadcast it receives and compares it with the boot-completed action.
 */
package com.belrino.tiger.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.log.Logger2;

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("onReceive(), action = " + intent.getAction());

        // Calling equals on getAction() throws NullPointerException for an intent that has no
        // action.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        }
    }
}
