package com.tormerio.app;

import android.support.v4.app.FragmentActivity;

import com.tormerio.util.AppContext;

/**
 * Base of the app's fragment activities: their starts and stops make up the framework session
 * (NotificationCenter), and the one started last is the AppContext activity.
 */
public class BaseSimpleActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // the screen in front: alerts run on it and show their dialogs there
        AppContext.activity = this;
        AppContext.activityContext = this;
        NotificationCenter.getInstance().onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotificationCenter.getInstance().onActivityStopped();
    }
}
