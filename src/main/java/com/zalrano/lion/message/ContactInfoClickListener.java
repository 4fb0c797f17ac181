/*
 * Click handler that opens the ContactInfo activity, passing the chat's current contact as the
 * "contact" intent extra.
 */
package com.zalrano.lion.message;

import android.content.Intent;
import android.view.View;

import com.zalrano.lion.contacts.ContactInfo;

class ContactInfoClickListener implements View.OnClickListener {
    final ChatActivity activity;

    ContactInfoClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, ContactInfo.class);
        intent.putExtra("contact", activity.contact);
        activity.startActivity(intent);
    }
}
