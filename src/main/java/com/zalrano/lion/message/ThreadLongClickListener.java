/*
 * A long press starts multi-select mode with the pressed thread as the only selection and
 * registers the fragment as MainActivity's delete listener, with a count of one.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.AdapterView;

import com.zalrano.lion.MainActivity;
import com.belrino.tiger.api.HistoryItem;

class ThreadLongClickListener implements AdapterView.OnItemLongClickListener {
  final MessageThreadFragment fragment;

  ThreadLongClickListener(MessageThreadFragment f) {
    this.fragment =f;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Ignored while already in multi-select mode; true is returned either way, so the press counts
    // as handled.
    if (!fragment.adapter.multiSelectMode) {
      fragment.selectedThreads.clear();
      fragment.selectedThreads.add((HistoryItem) parent.getItemAtPosition(position));
      fragment.adapter.setMultiSelectMode(true);
      ((MainActivity) this.fragment.b()).setDeleteListener( (View.OnClickListener) this.fragment);
      ((MainActivity) this.fragment.b()).updateDeleteCount(1);
    }
    return true;
  }
}
