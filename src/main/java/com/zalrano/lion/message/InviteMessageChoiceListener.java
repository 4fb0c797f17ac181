/*
 * Second step of InputInviteDialogListener: sends whatever the message input holds to the chosen
 * number.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.belrino.tiger.api.ContactItem;

import java.util.ArrayList;

class InviteMessageChoiceListener implements DialogInterface.OnClickListener
{

    InviteMessageChoiceListener(InputInviteDialogListener owner, ArrayList choices)
    {
        this.owner = owner;
        this.choices = choices;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        String msg = owner.activity.messageInput.getText().toString();
        // which indexes choices, the same list the choice dialog displays; the text is read when
        // the row is tapped.
        owner.activity.sendSmsIntent(((ContactItem)choices.get(which)).number, msg);
    }

    final InputInviteDialogListener owner;
    private final ArrayList choices;
}
