/*
 * When the dialog is confirmed, sends the typed message as an SMS to the contact: with several
 * numbers it first asks which one via InviteMessageChoiceListener, with one it sends directly, and
 * with none it does nothing.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.IPhoneContact;

import java.util.ArrayList;

class InputInviteDialogListener implements DialogInterface.OnClickListener
{
    InputInviteDialogListener(MessageToActivity activity, IPhoneContact contact)
    {
        this.activity = activity;
        this.contact = contact;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        ArrayList choices = activity.getAllNumbers(contact);
        if (choices.size() > 1)
        {
            activity.showContactChoice(choices, new InviteMessageChoiceListener(this, choices));
        }
        else
        if (choices.size() == 1)
        {
            // The text is read at click time, not when the dialog was built.
            String msg = activity.messageInput.getText().toString();
            activity.sendSmsIntent(((ContactItem)choices.get(0)).number, msg);
        }
    }

    final MessageToActivity activity;
    private final IPhoneContact contact;
}
