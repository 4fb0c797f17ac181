/*
 * Acts on the item picked in the chat's extra-actions dialog.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

class MoreDialogClickListener implements DialogInterface.OnClickListener {

    final MoreButtonClickListener owner;

    MoreDialogClickListener(MoreButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the first item does anything: it removes the current contact and closes the chat.
        if (which == 0) {
            owner.activity.contactManager.removeContact(owner.activity.contact);
            owner.activity.finish();
        }
    }
}
