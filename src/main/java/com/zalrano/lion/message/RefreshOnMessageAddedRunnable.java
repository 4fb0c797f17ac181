/*
 * Posted from shouldSync through runOnUiThread; reloads and redraws the fragment's thread list.
 */
package com.zalrano.lion.message;

class RefreshOnMessageAddedRunnable implements Runnable {
  final MessageThreadFragment fragment;

  RefreshOnMessageAddedRunnable(MessageThreadFragment f) {
    fragment =f;
  }

  @Override public void run() {
    fragment.refreshList();
  }
}
