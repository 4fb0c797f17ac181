/*
 * Regular-message choice for contacts that are not hidden: calls sendInvitation with no body, so
 * an SMS opens empty while an email still uses the invite text.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;

class RegularMessageDialogListener implements DialogInterface.OnClickListener {
    final ContactNumberClickListener parent;
    private final String number;

    RegularMessageDialogListener( ContactNumberClickListener contactnumberclicklistener, String s ) {
        parent = contactnumberclicklistener;
        number = s;
    }

    public void onClick( DialogInterface dialoginterface, int i ) {
        ((ContactNumberAdapter) parent.adapter).sendInvitation(number, null);
    }
}
