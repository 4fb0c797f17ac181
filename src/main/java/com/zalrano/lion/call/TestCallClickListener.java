/*
 * Handles the test-call button. It logs the click, starts a test call and sets already_test_call
 * in the shared preferences named after the package. It then closes the screen.
 */
package com.zalrano.lion.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.tormerio.analytics.Analytics;
import com.tormerio.log.Logger2;
import com.zalrano.lion.util.CallLauncher;

class TestCallClickListener implements View.OnClickListener {
    final FirstCallActivity activity;

    TestCallClickListener(FirstCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.getInstance().logEvent("Setup_TestCallBtn_Clicked");
        CallLauncher.makeTestCall(activity);
        Logger2.info("package name: " + activity.getPackageName());
        SharedPreferences users_sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = users_sp.edit();
        editor.putBoolean("already_test_call", true);
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor.commit();
        activity.finish();
    }
}
