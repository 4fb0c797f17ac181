/*
 * Invite choice of the number dialog: sends invite_message to the number through sendInvitation.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;

class InviteSmsDialogListener implements DialogInterface.OnClickListener {
    final ContactNumberClickListener parent;
    private final String number;

    InviteSmsDialogListener( ContactNumberClickListener contactnumberclicklistener, String s ) {
        parent = contactnumberclicklistener;
        number = s;
    }

    public void onClick( DialogInterface dialoginterface, int i ) {
        ((ContactNumberAdapter) parent.adapter).sendInvitation(number, parent.adapter.context.getString(R.string.invite_message));
        // Logs only when the number took the SMS path, mirroring the "@" test in sendInvitation;
        // an empty number is still sent but is not logged.
        if( !TextUtils.isEmpty(number) && !number.contains("@") ) {
            Analytics.getInstance().logEvent("Invite_SMS_Confirmed");
        }
    }
}
