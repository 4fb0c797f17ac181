package com.zalrano.lion.contacts;

import android.content.DialogInterface;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ContactItem;

import java.util.ArrayList;

/**
 * when a single item of invite dialog is clicked
 *
 */
class InviteDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final InviteButtonListener inviteButtonListener;
    private final ArrayList contacts;

    InviteDialogClickListener(InviteButtonListener inviteButtonListener, ArrayList contacts) {
        this.inviteButtonListener = inviteButtonListener;
        this.contacts = contacts;
    }

    /**
     * The dialog rows are the header followed by the items, so which = 1 maps to contacts[0].
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // first item is the description header so we must offset the index
        ContactItem item = (ContactItem)contacts.get(which - 1);
        inviteButtonListener.contactInfo.sendInvite(item.number, inviteButtonListener.contactInfo.getString(R.string.invite_message));
        // The dialog only closes after the invite is sent, so a failing send leaves it open.
        dialog.dismiss();
    }
}
