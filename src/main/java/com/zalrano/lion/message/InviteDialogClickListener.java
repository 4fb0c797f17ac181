/*
 * Dialog button handler that passes the contact's display name and the invite_message string to
 * the activity's sendSmsIntent; the button index is ignored.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ContactItem2;

class InviteDialogClickListener implements DialogInterface.OnClickListener {
  final MessageToActivity activity;
  private final ContactItem2 contact;

  InviteDialogClickListener(MessageToActivity f, ContactItem2 c) {
    super();

    activity = f;
    contact = c;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.sendSmsIntent(this.contact.getDisplayName(), activity.getString(R.string.invite_message));
  }
}
