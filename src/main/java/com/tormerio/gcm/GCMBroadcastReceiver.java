/*
 * Forwards each broadcast it receives to a fixed service class by retargeting the same intent and
 * starting it as a service. It then sets RESULT_OK as the broadcast result.
 */
package com.tormerio.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.log.Logger2;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger2.info("iHSGCMBroadcastReceiver", "onReceive: " + intent.getAction());
        String className = "com.tormerio.apps.framework.sub.APPPushReceiver";
        // setClassName takes the package from the context, so the target class is looked up inside
        // this app's own package.
        intent.setClassName(context, className);
        context.startService(intent);
        // Sets the result code to RESULT_OK with null data and null extras, which an ordered
        // broadcast passes on to later receivers.
        setResult(Activity.RESULT_OK, null, null);
    }

}
