package com.zalrano.lion.message;

import android.view.View;

import com.zalrano.lion.call.CallConstants;
import com.zalrano.lion.call.CallLauncher;

/**
 * Starts a call to remoteNumber from chat. contact must be non-null because its display name is
 * read.
 */
class CallButtonClickListener implements View.OnClickListener {
    final ChatActivity activity;

    CallButtonClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CallLauncher.startCall(activity, activity.remoteNumber,
                activity.contact, activity.contact.getDisplayName(),
                CallConstants.kCallFromWhere_Chat, null);
    }
}
