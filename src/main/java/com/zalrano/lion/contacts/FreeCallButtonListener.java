/*
 * Starts a free call from the contact info screen to one of the addresses in contactInfo.emails.
 * With exactly one address the call starts at once; with several, a chooser opens, and
 * FreeCallDialogClickListener handles the choice.
 */
package com.zalrano.lion.contacts;

import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.zalrano.lion.util.CallLauncher;

// when the free call button in contact info is clicked
class FreeCallButtonListener implements View.OnClickListener {
    final ContactInfo contactInfo;

    FreeCallButtonListener(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public void onClick(View view)
    {
        Logger2.debug((new StringBuilder("click free call button, length = ")).append(contactInfo.emails.length).toString());
        // An empty array only logs an error; no call is placed.
        if (contactInfo.emails.length == 0)
        {
            Logger2.error("Call free_call when not a lion, this should never happen");
        } else
        if (contactInfo.emails.length == 1)
        {
            // Passes true here, where PhoneNumberItemClickListener passes false.
            CallLauncher.startCall(contactInfo, contactInfo.emails[0], contactInfo.contact, true, CallLauncher.kCallFromWhere_ContactInfo, null);
        } else
        {
            (new android.app.AlertDialog.Builder(contactInfo)).setTitle(R.string.contact_info_free_call).setItems(contactInfo.emails, new FreeCallDialogClickListener(this)).show();
        }
    }
}
