/*
 * Opens ChatActivity for the address picked in the free-text chooser, passing the contact and the
 * chosen address as the "contact" and "to" extras.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;
import android.content.Intent;

// when a single item in the free text dialog is clicked
class FreeTextDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final FreeTextButtonListener freeTextButtonListener;

    FreeTextDialogClickListener(FreeTextButtonListener freeTextButtonListener) {
        this.freeTextButtonListener = freeTextButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String to = freeTextButtonListener.contactInfo.emails[which];
        Intent intent = new Intent(freeTextButtonListener.contactInfo, com.zalrano.lion.message.ChatActivity.class);
        intent.putExtra("contact", freeTextButtonListener.contactInfo.contact);
        intent.putExtra("to", to);
        // Uses the same clear-top flag as the single-address path, but without
        // PARAM_SHOW_KEYBOARD.
        intent.setFlags(0x4000000);
        freeTextButtonListener.contactInfo.startActivity(intent);
    }
}
