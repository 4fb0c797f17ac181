/*
 * Opens a list dialog of the chat's extra actions when tapped, and hands the chosen item to
 * MoreDialogClickListener, which reaches the activity through this listener.
 */
package com.zalrano.lion.message;

import android.app.AlertDialog;
import android.view.View;

import com.hitalkphone.hitalk.R;

class MoreButtonClickListener implements View.OnClickListener {

    final ChatActivity activity;

    MoreButtonClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setItems(R.array.chat_more_button_dialog, new MoreDialogClickListener(this)).show();
    }


}
