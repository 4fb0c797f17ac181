/*
 * Starts the main activity with CLEAR_TOP and NEW_TASK, so activities above an existing main
 * activity are cleared. It then finishes this first-call screen.
 */
package com.zalrano.lion.call;

import android.content.Intent;
import android.view.View;

import com.zalrano.lion.MainActivity;

class MainActivityClickListener implements View.OnClickListener {
    final FirstCallActivity activity;

    MainActivityClickListener(FirstCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
