/*
 * An IntentService, named by its constructor argument, whose onHandleIntent ignores every intent
 * it receives.
 */
package com.tormerio.push.gcm;

import android.app.IntentService;
import android.content.Intent;

public class PushIntentService extends IntentService {

    public PushIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

}
