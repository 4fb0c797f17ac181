/*
 * Backs the recipient search: Filter runs performFiltering on a worker thread, then publishResults
 * on the UI thread swaps the adapter's filteredList and refreshes the list.
 */
package com.zalrano.lion.message;

import android.widget.Filter;

import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;
import java.util.Collections;

class ContactFilter extends Filter {
	ContactFilter(ContactListAdapter adapter) {
		this.adapter = adapter;
	}

	protected FilterResults performFiltering(CharSequence strText) {
		FilterResults result;
		// An empty query shows the adapter's full sorted list instead of searching.
		if (strText.length() == 0) {
			result = new FilterResults();
			result.values = adapter.contactList;
		} else {
			ArrayList iFilteredList = PhoneEngine.getInstance()
					.getRecordService()
					.searchContacts(strText.toString(), ContactMatchType.BY_NAME_NUMBER);
			// Search results are ContactItem2 entries; the stable sort puts hidden contacts first.
			Collections.sort(iFilteredList, new ContactMatchComparator(this));
			result = new FilterResults();
			result.values = iFilteredList;
			
		}
		return result;
	}

	protected void publishResults(CharSequence charsequence,
			FilterResults filterresults) {
		adapter.filteredList = (ArrayList) filterresults.values;
		adapter.notifyDataSetChanged();
	}

	final ContactListAdapter adapter;
}
