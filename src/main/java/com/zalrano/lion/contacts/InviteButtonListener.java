/*
 * Handles the invite button on the contact info screen: it logs an event, gathers the contact's
 * addresses, and sends the invite message to one of them. A DummyContact contributes its single
 * number, labelled "unknown". A PhoneContact contributes all its phone numbers, then all its
 * emails. One address is invited at once; several open a single-choice dialog.
 */
package com.zalrano.lion.contacts;

import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.contacts.DummyContact;
import com.belrino.tiger.contacts.PhoneContact;

import java.util.ArrayList;

class InviteButtonListener implements android.view.View.OnClickListener
{
    final ContactInfo contactInfo;

    InviteButtonListener(ContactInfo contactinfo)
    {
        contactInfo = contactinfo;
    }

    @Override
    public void onClick(View view)
    {
        Analytics.getInstance().logEvent("ContactInfo_InviteGreenButton_Clicked");
        Object obj = new ArrayList();
        if (contactInfo.contact instanceof DummyContact)
        {
            ((ArrayList) (obj)).add(new ContactItem(contactInfo.getNumber(), contactInfo.getString(R.string.unknown), false));
        } else
        if (contactInfo.contact instanceof PhoneContact)
        {
            ((ArrayList) (obj)).addAll(((PhoneContact)contactInfo.contact).getPhoneNumbers());
            ((ArrayList) (obj)).addAll(((PhoneContact)contactInfo.contact).getEmails());
        }
        // With no addresses, for example a contact of neither type, nothing happens.
        if (((ArrayList) (obj)).size() == 0)
        {
            return;
        }
        // With several addresses, the dialog preselects position 0. In InviteDialogAdapter that is
        // the disabled description row, which is why InviteDialogClickListener subtracts one from
        // the tapped index.
        if (((ArrayList) (obj)).size() == 1)
        {
            contactInfo.sendInvite(((ContactItem)((ArrayList) (obj)).get(0)).number, contactInfo.getString(R.string.invite_message));
            return;
        } else
        {
            (new android.app.AlertDialog.Builder(contactInfo)).setTitle(contactInfo.getString(R.string.contact_info_invite_to_hitalk)).setSingleChoiceItems(new InviteDialogAdapter(contactInfo, ((ArrayList) (obj))), 0, new InviteDialogClickListener(this, ((ArrayList) (obj)))).show();
            return;
        }
    }
}
