/*
 * Opens a message dialog for one number, with buttons chosen by the adapter's contact. A hidden
 * contact gets a regular-message button; any other contact gets an invite button and a
 * regular-message button. Every button except cancel ends in ContactNumberAdapter.sendInvitation,
 * and only the invite choice passes the invite text.
 */
package com.zalrano.lion.contacts;

import android.app.AlertDialog;
import android.view.View;

import com.hitalkphone.hitalk.R;

class ContactNumberClickListener implements android.view.View.OnClickListener {
    final ContactNumberAdapter adapter;
    private final String number;

    ContactNumberClickListener( ContactNumberAdapter contactnumberadapter, String s ) {
        adapter = contactnumberadapter;
        number = s;
    }

    public void onClick( View view ) {
        if( adapter.contact.isHidden() ) {
            (new AlertDialog.Builder(adapter.context)).setMessage(R.string.contact_info_message_lion).setPositiveButton(R.string.contact_info_message_regular_message, new LionMessageDialogListener(this, number)).setNegativeButton(R.string.cancel, null).show();
        } else {
            (new AlertDialog.Builder(adapter.context)).setMessage(R.string.contact_info_message_not_lion).setPositiveButton(R.string.contact_info_invite_to_hitalk, new InviteSmsDialogListener(this, number)).setNeutralButton(R.string.contact_info_message_regular_message, new RegularMessageDialogListener(this, number)).setNegativeButton(R.string.cancel, null).show();
        }
    }
}
