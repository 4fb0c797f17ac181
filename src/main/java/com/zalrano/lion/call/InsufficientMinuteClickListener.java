/*
 * Dialog button handler for a call that lacks minutes. It opens the credits screen with the
 * insufficient-minutes source and then ends the given call through the activity. The button index
 * is not checked, so any button it is attached to behaves the same.
 */
package com.zalrano.lion.call;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;
import com.belrino.tiger.api.CallSession;

class InsufficientMinuteClickListener implements DialogInterface.OnClickListener {
    final CallActivity activity;
    private final CallSession call;

    InsufficientMinuteClickListener(CallActivity activity, CallSession call) {
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, CreditsActivity.class);
        intent.putExtra("fromWhere", CreditsSource.FROM_INSUFFI_MINUTE);
        this.activity.startActivity(intent);
        this.activity.finishCall(this.call);
    }
}
