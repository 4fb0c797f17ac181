/*
 * Filters the adapter's groups by a search string. performFiltering builds a new group map on the
 * filter's worker thread, and publishResults installs it as the adapter's displayed sections and
 * refreshes the list.
 */
package com.zalrano.lion.invite;

import android.widget.Filter;

import com.belrino.tiger.api.ContactItem2;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

class ContactFilter extends Filter {
    final ContactAdapter adapter;

    ContactFilter(ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // An empty search restores the full grouping.
        if(constraint.length()==0)
            results.values = adapter.contactsByInitial;
        else {
            TreeMap matches = new TreeMap();
            for(String key: (Set<String>)adapter.contactsByInitial.keySet()) {
                ArrayList keyMatches = null;
                for (ContactItem2 contactItem : ((ArrayList<ContactItem2>) adapter.contactsByInitial.get(key))) {
                    // Case-sensitive substring match on the contact name or the display name.
                    if (contactItem.getContactBase().getName().contains(constraint) || contactItem.getDisplayName().contains(constraint)) {
                        if (keyMatches == null)
                            keyMatches = new ArrayList<ContactItem2>();
                        keyMatches.add(contactItem);
                    }
                }
                // Groups with no matches are left out, so no empty headers appear.
                if(keyMatches!=null)
                    matches.put(key, keyMatches);
            }
            results.values = matches;
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // Runs on the UI thread, where the list reads sections.
        adapter.sections =  (TreeMap)results.values;
        adapter.notifyDataSetChanged();
    }
}
