/*
 * Posted from onMessageStatusChanged through runOnUiThread; reloads and redraws the fragment's
 * thread list.
 */
package com.zalrano.lion.message;

class RefreshOnUnreadChangedRunnable implements Runnable {
  final MessageThreadFragment fragment;

  RefreshOnUnreadChangedRunnable(MessageThreadFragment f) {
    this.fragment =f;
  }

  @Override public void run() {
    fragment.refreshList();
  }
}
