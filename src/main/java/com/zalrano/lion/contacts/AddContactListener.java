package com.zalrano.lion.contacts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

/**
 * The add-contact button of a contact that is not in the phone book: opens the system editor with
 * the number filled in, and watches the contacts so the new entry is picked up.
 */
class AddContactListener implements View.OnClickListener {
    final ContactInfoHandler handler;

    AddContactListener(ContactInfoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");
        intent.putExtra("phone", handler.contactInfo.getNumber());
        try {
            ContactsObserver.getInstance().startObserve();
            handler.contactInfo.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
