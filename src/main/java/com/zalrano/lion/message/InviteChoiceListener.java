/*
 * Second step of InviteContactDialogListener: the picked row sends the canned invite text by SMS.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ContactItem;

import java.util.ArrayList;

class InviteChoiceListener implements DialogInterface.OnClickListener
{

    InviteChoiceListener(InviteContactDialogListener owner, ArrayList choices)
    {
        this.owner = owner;
        this.choices = choices;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // which is the tapped row index, valid because choices is the same list shown in the
        // choice dialog.
        owner.activity.sendSmsIntent(((ContactItem)choices.get(which)).number, owner.activity.getString(R.string.invite_message));
    }

    final InviteContactDialogListener owner;
    private final ArrayList choices;
}
