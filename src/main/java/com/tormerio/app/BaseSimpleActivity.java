package com.tormerio.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragment activities: their starts and stops make up the framework session
 * (NotificationCenter).
 */
public class BaseSimpleActivity extends FragmentActivity {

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
