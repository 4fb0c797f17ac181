/*
 * Dialog button handler that opens an SMS draft to the call's caller id, with the invite text as
 * body. It then logs the confirmation to analytics and finishes the call.
 */
package com.zalrano.lion.call;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.belrino.tiger.api.CallSession;

class InviteSmsClickListener implements DialogInterface.OnClickListener {
    final CallActivity activity;
    private final CallSession call;

    InviteSmsClickListener(CallActivity activity, CallSession call) {
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The caller id is appended as it is, so 12345 gives smsto:12345, and SENDTO with this
        // scheme goes to a messaging app.
        Uri sendSmsUri = Uri.parse("smsto:" + this.call.getCallerId());
        Intent intent = new Intent("android.intent.action.SENDTO", sendSmsUri);
        intent.putExtra("sms_body", this.activity.getString(R.string.invite_message));
        this.activity.startActivity(intent);
        Analytics.getInstance().logEvent("Invite_SMS_Confirmed");
        this.activity.finishCall(this.call);
    }
}
