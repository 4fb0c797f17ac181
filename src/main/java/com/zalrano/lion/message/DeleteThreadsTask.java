/*
 * Deletes each thread in the fragment's current list through the contact manager, then refreshes
 * all notifications and the thread list.
 */
package com.zalrano.lion.message;

import android.os.AsyncTask;

import com.zalrano.lion.NotificationHelper;
import com.belrino.tiger.api.HistoryItem;

import java.util.ArrayList;

/**
 * Removal runs in the background; the notifications and the list are refreshed on the UI thread.
 */
class DeleteThreadsTask extends AsyncTask<Void, Void, Void> {
  final MoreDialogClickListener2 dialogListener;

  DeleteThreadsTask(MoreDialogClickListener2 l) {
    super();

    this.dialogListener = l;
  }

  protected Void deleteInBackground(Void... strings) {
    // Iterates fragment.threads, which is the list refreshList or ThreadFilter last stored, so
    // during an active search only the matching threads are removed.
    for (HistoryItem item : (ArrayList<HistoryItem>) dialogListener.moreButtonListener.fragment.threads) {
      dialogListener.moreButtonListener.fragment.threadManager.removeContact(item.contact);
    }
    return null;
  }

  protected void onDeleteFinished(Void v) {
    NotificationHelper.getInstance().refreshAllNotifications();
    dialogListener.moreButtonListener.fragment.refreshList();
  }

  /**
   * doInBackground and onPostExecute only forward to the two helpers above, so change the deletion
   * and refresh steps there.
   */
  @Override
  protected Void doInBackground(Void... strings) {
    return deleteInBackground(strings);
  }

  @Override
  protected void onPostExecute(Void v) {
    this.onDeleteFinished(v);
  }
}
