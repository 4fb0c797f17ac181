/*
 * Regular-message choice for hidden contacts: calls sendInvitation with no body, so an SMS opens
 * without text while an email still carries the invite message.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;

class LionMessageDialogListener implements DialogInterface.OnClickListener {
    final ContactNumberClickListener parent;
    private final String number;

    LionMessageDialogListener( ContactNumberClickListener contactnumberclicklistener, String s ) {
        parent = contactnumberclicklistener;
        number = s;
    }

    public void onClick( DialogInterface dialoginterface, int i ) {
        ((ContactNumberAdapter) parent.adapter).sendInvitation(number, null);
    }
}
