/*
 * Completes the number choice started by ContactItemClickListener: the picked row sets that
 * contact's number and label as the recipient.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.IPhoneContact;

import java.util.ArrayList;

class ContactNumberDialogClickListener implements DialogInterface.OnClickListener {
  final ContactItemClickListener listener;
  private final IPhoneContact contact;
  private final ArrayList entries;

  ContactNumberDialogClickListener(ContactItemClickListener l, IPhoneContact c, ArrayList arrayList) {
    super();

    this.listener = l;
    this.contact = c;
    entries = arrayList;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is used as an index into entries, so the dialog must list the numbers in the same
    // order as entries.
    listener.activity.showSelectedRecipient(this.contact.getName(), ((ContactItem) entries.get(which)).number, ((ContactItem) entries.get(which)).label);
  }
}
