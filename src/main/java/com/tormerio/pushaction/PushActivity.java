/*
 * Forwards the push data to the push action screen, named by class name, and takes part in the
 * push screen count of PushActionObservable.
 */
package com.tormerio.pushaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry screen of an action push: hands the push data (extra "iHSPushTag") on to the app's push
 * action screen.
 */
public class PushActivity extends Activity {
    static final String PUSH_TAG = "iHSPushTag";
    /**
     * Resolved by name in the app's own package; startActivity fails if no such activity is
     * declared.
     */
    static final String ACTION_ACTIVITY = "com.tormerio.apps.framework.sub.HSPushActionActivitySub";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getBundleExtra(PUSH_TAG);
        // On recreation the action screen was already started, so it is not opened twice.
        if (data != null && savedInstanceState == null) {
            Intent intent = new Intent();
            intent.setClassName(this, ACTION_ACTIVITY);
            intent.putExtra(PUSH_TAG, data);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted like the action screen, so a push session spans both screens.
        PushActionObservable.getInstance().onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushActionObservable.getInstance().onActivityStopped();
    }
}
