/*
 * Handles a choice in the contact info more menu by opening the system contact editor on the shown
 * contact's row.
 */
package com.zalrano.lion.contacts;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Items of the contact info more menu (contact_info_more_button_dialog): 0 edits the contact in the
 * system editor, 1 closes the menu.
 */
class ContactOptionsListener implements DialogInterface.OnClickListener {
    final MoreButtonListener listener;

    ContactOptionsListener(MoreButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ContactInfo contactInfo = listener.handler.contactInfo;
            // The URI is the Contacts content URI with the contact's id appended, so an id of 42
            // ends in /42.
            Intent intent = new Intent(Intent.ACTION_EDIT,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactInfo.contact.getId()));
            try {
                // Observing starts before the editor opens so that edits are picked up when it
                // returns; if the device has no editor, the exception is printed and ignored.
                ContactsObserver.getInstance().startObserve();
                contactInfo.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
