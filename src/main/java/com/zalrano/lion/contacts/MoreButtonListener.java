/*
 * Opens a list dialog of contact options from a resource array, using the ContactInfo screen as
 * the dialog's context and ContactOptionsListener for the choice.
 */
package com.zalrano.lion.contacts;

import android.app.AlertDialog;
import android.view.View;

import com.hitalkphone.hitalk.R;

class MoreButtonListener implements View.OnClickListener {
    final ContactInfoHandler handler;
    MoreButtonListener(ContactInfoHandler handler){
        super();
        this.handler = handler;
    }
    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(handler.contactInfo)
                .setItems(
                        R.array.contact_info_more_button_dialog,
                        new ContactOptionsListener(this)).show();
    }
}
