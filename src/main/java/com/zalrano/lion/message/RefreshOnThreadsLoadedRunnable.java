/*
 * Posted from onMessagesLoaded through runOnUiThread; reloads and redraws the fragment's thread
 * list.
 */
package com.zalrano.lion.message;

class RefreshOnThreadsLoadedRunnable implements Runnable {
  final MessageThreadFragment fragment;

  RefreshOnThreadsLoadedRunnable(MessageThreadFragment f) {
    this.fragment =f;
  }

  @Override public void run() {
    fragment.refreshList();
  }
}
