/*
 * Leaves the chat. It hides the soft keyboard, starts MainActivity when the application reports
 * the main screen visible, and then finishes ChatActivity in every case.
 */
package com.zalrano.lion.message;

import android.content.Intent;
import android.view.View;

import com.zalrano.lion.HiTalkApplication;
import com.zalrano.lion.MainActivity;

class BackClickListener implements View.OnClickListener {
    final ChatActivity activity;

    BackClickListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        // The tapped view's window token is used to close the keyboard before the activity
        // finishes.
        activity.hideSoftKeyboard(v.getWindowToken());
        if (HiTalkApplication.getInstance().isMainVisible()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }
}
