/*
 * Handles incoming push intents in the background. When the extras carry a GCMType entry, the
 * whole extras bundle is forwarded under the iHSPushTag key to a fixed activity class. That
 * activity is started in a new task, as starting an activity from a service requires. Any other
 * intent is only logged.
 */
package com.tormerio.alert;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.tormerio.log.Logger2;

public class PushIntentService extends IntentService {
    protected PushIntentService(String name) {
        super(name);
    }
    @Override
    public final void onHandleIntent(Intent intent) {
        Bundle data=intent.getExtras();
        Logger2.log("receive push data is "+data);
        if (data!=null&&data.getString("GCMType")!=null) {
            Intent sendIntent=new Intent();
            sendIntent.setClassName(getApplicationContext(), "com.tormerio.apps.framework.sub.HSPushActivitySub");
            sendIntent.putExtra("iHSPushTag", data);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sendIntent);
        }
    }
}
