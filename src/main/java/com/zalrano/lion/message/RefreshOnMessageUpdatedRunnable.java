/*
 * Posted from onSyncFinished through runOnUiThread; reloads and redraws the fragment's thread
 * list.
 */
package com.zalrano.lion.message;

class RefreshOnMessageUpdatedRunnable implements Runnable {
  final MessageThreadFragment fragment;
  RefreshOnMessageUpdatedRunnable(MessageThreadFragment f) {
    this.fragment =f;
  }

  @Override public void run() {
    fragment.refreshList();
  }
}
