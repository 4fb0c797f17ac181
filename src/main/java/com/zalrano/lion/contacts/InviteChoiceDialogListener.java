/*
 * Starts InviteActivity from the list dialog built by InviteNowClickListener, where item 0 is SMS
 * and item 1 is email.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.lion.invite.InviteActivity;

class InviteChoiceDialogListener implements DialogInterface.OnClickListener {
    final InviteNowClickListener parent;

    InviteChoiceDialogListener( InviteNowClickListener invitenowclicklistener ) {
        parent = invitenowclicklistener;
    }

    public void onClick( DialogInterface dialoginterface, int i ) {
        // These indexes follow the order of that item array, so reordering it there means changing
        // them here; any other index does nothing.
        if( i == 0 ) {
            Intent intent = new Intent(parent.fragment.b(), InviteActivity.class);
            intent.putExtra("inviteBy", "SMS");
            parent.fragment.a(intent);
        } else if( 1 == i ) {
            Intent intent1 = new Intent(parent.fragment.b(), InviteActivity.class);
            intent1.putExtra("inviteBy", "Email");
            parent.fragment.a(intent1);
        }
    }
}
