/*
 * Dialog button handler that sends the message input's text to the contact's display name through
 * the activity's sendSmsIntent.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.belrino.tiger.api.ContactItem2;

class SendMessageDialogClickListener implements  DialogInterface.OnClickListener {
  final MessageToActivity activity;
  private final ContactItem2 contact;

  SendMessageDialogClickListener(MessageToActivity f, ContactItem2 c) {
    super();

    activity = f;
    contact = c;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // The text is read when the button is pressed, not when the dialog was built.
    String message = activity.messageInput.getText().toString();
    activity.sendSmsIntent(this.contact.getDisplayName(), message);
  }
}
