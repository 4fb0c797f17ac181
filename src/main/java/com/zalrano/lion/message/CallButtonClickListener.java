/*
 * Click handler that starts a call to the chat's remote number and contact through CallLauncher,
 * tagging the call as launched from the chat screen.
 */
package com.zalrano.lion.message;

import android.view.View;

import com.zalrano.lion.util.CallLauncher;

class CallButtonClickListener implements View.OnClickListener {
    final ChatActivity activity;

    CallButtonClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CallLauncher.startCall(activity, activity.remoteNumber,
                activity.contact, true,
                CallLauncher.kCallFromWhere_Chat, null);
    }
}
