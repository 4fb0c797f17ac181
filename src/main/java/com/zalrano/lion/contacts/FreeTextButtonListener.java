/*
 * Opens a chat from the contact info screen to one of the addresses in contactInfo.emails. A
 * single address opens the chat at once; several open a chooser handled by
 * FreeTextDialogClickListener. An empty array only logs an error.
 */
package com.zalrano.lion.contacts;

import android.content.Intent;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.zalrano.lion.message.ChatActivity;

// when the free text button in contact info is clicked
class FreeTextButtonListener implements View.OnClickListener {
    final ContactInfo contactInfo;

    FreeTextButtonListener(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public void onClick(View view)
    {
        if (contactInfo.emails.length == 0)
        {
            Logger2.error("Call free_text when not a lion, this should never happen");
        } else
        if (contactInfo.emails.length == 1)
        {
            Intent intent = new Intent(contactInfo, ChatActivity.class);
            intent.putExtra("contact", contactInfo.contact);
            intent.putExtra("to", contactInfo.emails[0]);
            // Asks ChatActivity to show the keyboard. The chooser path does not set this extra.
            intent.putExtra("PARAM_SHOW_KEYBOARD", true);
            // 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing
            // ChatActivity in the task are cleared.
            intent.setFlags(0x4000000);
            contactInfo.startActivity(intent);
        } else
        {
            (new android.app.AlertDialog.Builder(contactInfo)).setTitle(R.string.contact_info_free_text).setItems(contactInfo.emails, new FreeTextDialogClickListener(this)).show();
        }
    }
}
