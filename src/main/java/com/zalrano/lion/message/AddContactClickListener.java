package com.zalrano.lion.message;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.zalrano.lion.contacts.ContactsObserver;

/**
 * Opens the system insert-or-edit contact screen with the chat's number filled in. The result
 * comes back as request code 3, which refreshes the contact and stops the contacts observer.
 */
class AddContactClickListener implements View.OnClickListener {
    final ChatActivity activity;

    AddContactClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");
        intent.putExtra("phone", activity.remoteNumber);
        try {
            // Watch the contacts so the new entry is picked up when the editor returns.
            ContactsObserver.getInstance().startObserve();
            activity.startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
