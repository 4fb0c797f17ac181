/*
 * Opens a list dialog built from the message_thread_more_button_dialog array;
 * MoreDialogClickListener2 receives the chosen index.
 */
package com.zalrano.lion.message;

import android.app.AlertDialog;
import android.view.View;

import com.hitalkphone.hitalk.R;

class MoreButtonClickListener2 implements View.OnClickListener {
  final MessageThreadFragment fragment;

  MoreButtonClickListener2(MessageThreadFragment f) {
    this.fragment =f;
  }

  @Override public void onClick(View v) {
    new AlertDialog.Builder(fragment.b())
            .setItems(R.array.message_thread_more_button_dialog, new MoreDialogClickListener2(this))
            .show();
  }
}
