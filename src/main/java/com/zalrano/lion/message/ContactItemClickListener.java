/*
 * Handles a tap on a row of the activity's contact list, choosing between an invite prompt and
 * picking the contact as recipient, based on the row's type and its hidden flag.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.AdapterView;

import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.ContactItem2;
import com.belrino.tiger.api.IPhoneContact;

import java.util.ArrayList;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
  final MessageToActivity activity;

  ContactItemClickListener(MessageToActivity f) {
    super();

    activity = f;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // The row comes from the list's own adapter by position, so i must index the adapter held in
    // activity.contactList.
    Object item = activity.contactList.getAdapter().getItem(i);

    if (item instanceof IPhoneContact) {
      IPhoneContact contact = (IPhoneContact) item;
      if (!contact.isHidden()) {
        activity.showContactInviteDialog(contact);
      } else {
        ArrayList<ContactItem> entries = activity.getCheckedNumbers(contact);

        // Several checked numbers open a choice dialog, and ContactNumberDialogClickListener
        // applies the pick; a single number is used at once; an empty list makes the tap do
        // nothing.
        if (entries.size() > 1) {
          activity.showContactChoice(entries, new ContactNumberDialogClickListener(this, contact, entries));
        } else if (entries.size() == 1) {
          activity.showSelectedRecipient(contact.getName(), entries.get(0).number, entries.get(0).label);
        }
      }
    } else {
      // Every row that is not an IPhoneContact is cast to ContactItem2, so any other row type
      // throws ClassCastException here.
      ContactItem2 contactItem = (ContactItem2) item;
      if (!contactItem.getContactBase().isHidden()) {
        //handle click
        activity.showInvitePrompt(contactItem);
      } else {
        activity.showSelectedRecipient(contactItem.getContactBase().getName(), contactItem.getDisplayName(), contactItem.getNumber());
      }
    }
  }
}
