/*
 * Filter behind the adapter's getFilter: performFiltering runs on a worker thread and queries the
 * contact manager, and publishResults runs on the UI thread and swaps in the new list.
 */
package com.zalrano.lion.message;

import android.widget.Filter;

import java.util.ArrayList;

class ThreadFilter extends Filter {
  final MessageThreadAdapter adapter;

  ThreadFilter(MessageThreadAdapter a) {
    super();

    this.adapter  =a;
  }

  @Override
  protected Filter.FilterResults performFiltering(CharSequence charSequence) {
    Filter.FilterResults results = new Filter.FilterResults();
    // An empty query loads the full list, as refreshList does.
    if (charSequence.length() == 0) {
      results.values = adapter.fragment.threadManager.getContacts(false);
    } else {
      results.values = adapter.fragment.threadManager.searchContacts(charSequence.toString());
    }
    return results;
  }

  @Override
  protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
    adapter.fragment.threads = (ArrayList) filterResults.values;
    adapter.notifyDataSetChanged();
  }
}
