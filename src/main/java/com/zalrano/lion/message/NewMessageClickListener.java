/*
 * On click, builds an intent for MessageToActivity and hands it to the fragment's a method.
 */
package com.zalrano.lion.message;

import android.content.Intent;
import android.view.View;

class NewMessageClickListener implements View.OnClickListener {
  final MessageThreadFragment fragment;

  NewMessageClickListener(MessageThreadFragment f) {
    this.fragment =f;
  }

  @Override public void onClick(View v) {
    Intent intent = new Intent(fragment.b(), MessageToActivity.class);
    fragment.a(intent);
  }
}
