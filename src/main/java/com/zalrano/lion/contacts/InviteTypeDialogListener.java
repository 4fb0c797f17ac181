/*
 * Turns the invite-type choice into an InviteActivity launch with "SMS" or "Email" as the inviteBy
 * extra.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.lion.invite.InviteActivity;

class InviteTypeDialogListener implements DialogInterface.OnClickListener {
    final InviteClickListener inviteClickListener;
    InviteTypeDialogListener(InviteClickListener inviteClickListener){
        super();
        this.inviteClickListener = inviteClickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions follow the item array in InviteClickListener; any other value opens nothing.
        if (which == 0) {
            Intent intent = new Intent(
                    inviteClickListener.contactsFragment.getActivity(),
                    InviteActivity.class);
            intent.putExtra("inviteBy", "SMS");

            inviteClickListener.contactsFragment.startActivity(intent);
        } else if (1 == which) {
            Intent intent = new Intent(
                    inviteClickListener.contactsFragment.getActivity(),
                    InviteActivity.class);
            intent.putExtra("inviteBy", "Email");

            inviteClickListener.contactsFragment.startActivity(intent);

        }
    }
}
