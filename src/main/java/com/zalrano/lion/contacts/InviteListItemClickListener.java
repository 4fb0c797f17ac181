/*
 * Composes an email to the address tapped in the contact info email list, using the adapter item
 * at that position. When the contact's isHidden() is true, subject and body are left empty;
 * otherwise they are filled with the invite title and message.
 */
package com.zalrano.lion.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.util.CallLauncher;
import com.belrino.tiger.api.ContactItem;

// when a item in the invite list is clicked
class InviteListItemClickListener implements AdapterView.OnItemClickListener {
    final ContactInfo contactInfo;

    InviteListItemClickListener(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        // Reads from whichever adapter emailList holds, so its items must be ContactItem.
        ContactItem item = (ContactItem)contactInfo.emailList.getAdapter().getItem(position);
        if (contactInfo.contact.isHidden())
        {
            CallLauncher.sendEmail(contactInfo, new String[] {
                item.number
            }, "", "", null, null);
            return;
        } else
        {
            CallLauncher.sendEmail(contactInfo, new String[] {
                item.number
            }, contactInfo.getString(R.string.invite_title), contactInfo.getString(R.string.invite_message), null, null);
            return;
        }
    }
}
