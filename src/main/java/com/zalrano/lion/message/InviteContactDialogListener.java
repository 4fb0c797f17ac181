/*
 * Sends the canned invite text by SMS to a contact. With more than one number it shows a chooser
 * whose rows InviteChoiceListener maps back into the same list; with exactly one it sends straight
 * away; with none the click does nothing.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.IPhoneContact;

import java.util.ArrayList;

class InviteContactDialogListener implements DialogInterface.OnClickListener
{
    InviteContactDialogListener(MessageToActivity activity, IPhoneContact contact)
    {
        this.activity = activity;
        this.contact = contact;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        ArrayList numberListBase = activity.getAllNumbers(contact);
        if (numberListBase.size() > 1)
        {
            // The same list object goes to both the dialog and the listener, so the indices match.
            activity.showContactChoice(numberListBase, new InviteChoiceListener(this, numberListBase));
        }
        else
        if (numberListBase.size() == 1)
        {
            activity.sendSmsIntent(((ContactItem)numberListBase.get(0)).number, activity.getString(R.string.invite_message));
        }
    }

    final MessageToActivity activity;
    private final IPhoneContact contact;
}
