/*
 * Deletes each thread selected in multi-select mode, refreshing notifications and the list after
 * each removal, then leaves multi-select mode.
 */
package com.zalrano.lion.message;

import android.view.View;

import com.zalrano.lion.MainActivity;
import com.zalrano.lion.NotificationHelper;
import com.belrino.tiger.api.HistoryItem;

import java.util.HashSet;

class MultiDeleteClickListener implements View.OnClickListener {
  final MessageThreadFragment fragment;

  MultiDeleteClickListener(MessageThreadFragment f) {
    this.fragment =f;
  }

  @Override public void onClick(View v) {
    for (HistoryItem item : (HashSet<HistoryItem>)fragment.selectedThreads) {
      fragment.threadManager.removeContact(item.contact);
      NotificationHelper.getInstance().refreshAllNotifications();
      fragment.refreshList();
    }
    // selectedThreads is not emptied here; ThreadLongClickListener clears it the next time
    // selection mode starts.
    fragment.adapter.setMultiSelectMode(false);
    ((MainActivity) this.fragment.b()).clearDeleteListener(this.fragment);
  }
}
