/*
 * Opens a one-item dialog offering to change the recipient; tapping that item resets the selection
 * through RecipientDialogClickListener.
 */
package com.zalrano.lion.message;

import android.app.AlertDialog;
import android.view.View;

import com.hitalkphone.hitalk.R;

class RecipientChangeClickListener implements View.OnClickListener
{
    RecipientChangeClickListener(MessageToActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        CharSequence[] items = new CharSequence[1];
        // With a single item, the dialog listener can ignore which.
        items[0] = activity.getString(R.string.new_message_change_recipient);
        (new AlertDialog.Builder(activity)).setItems(items, new RecipientDialogClickListener(this)).show();
    }

    final MessageToActivity activity;
}
