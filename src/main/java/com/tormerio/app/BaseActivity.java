package com.tormerio.app;

import android.app.Activity;

/**
 * Base of the app's plain activities: their starts and stops make up the framework session
 * (NotificationCenter).
 */
public class BaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        NotificationCenter.getInstance().onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotificationCenter.getInstance().onActivityStopped();
    }
}
