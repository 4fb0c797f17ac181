/*
 * Starts a call when an entry in the contact info number list is tapped. It passes false here,
 * where the free-call path passes true.
 */
package com.zalrano.lion.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.zalrano.lion.util.CallLauncher;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.contacts.PhoneContact;

// when a phone number item is clicked
class PhoneNumberItemClickListener implements AdapterView.OnItemClickListener {
    final ContactInfo contactInfo;

    PhoneNumberItemClickListener(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        // For a PhoneContact the position indexes getPhoneNumbers(). For any other contact the
        // number is the text of nameText, whichever row was tapped.
        String number = contactInfo.contact instanceof PhoneContact
                ? ((ContactItem)((PhoneContact)contactInfo.contact).getPhoneNumbers().get(position)).number
                : contactInfo.nameText.getText().toString();
        CallLauncher.startCall(contactInfo, number, contactInfo.contact, false, CallLauncher.kCallFromWhere_ContactInfo, null);
    }
}
