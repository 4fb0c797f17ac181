/*
 * Narrows ContactSectionAdapter's sections to contacts whose name, first phone or first unlinked
 * phone contains the constraint, with case-sensitive matching. performFiltering builds a new
 * TreeMap that keeps only sections with a match. publishResults installs that map as the adapter's
 * filteredSections and notifies the list. An empty constraint restores the full sections map.
 */
package com.zalrano.lion.setting;

import android.widget.Filter;

import com.belrino.tiger.contacts.ContactSnapshot;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

class ContactSectionFilter extends Filter {
    final ContactSectionAdapter adapter;

    ContactSectionFilter( final ContactSectionAdapter adapter ) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering( CharSequence constraint ) {
        final FilterResults results = new FilterResults();
        if ( constraint.length() == 0 ) {
            results.values = adapter.sections;
        } else {
            TreeMap filtered = new TreeMap();
            for ( String sectionKey : (Set<String>) adapter.sections.keySet() ) {
                ArrayList people = (ArrayList) adapter.sections.get( sectionKey );
                // The match list is created on the first hit, so sections without hits are left
                // out and show no header over an empty group.
                ArrayList matching = null;
                for ( ContactSnapshot user : (ArrayList<ContactSnapshot>) people ) {
                    // Only the first entry of each phone list is compared, and an empty list is
                    // skipped before get(0) is called.
                    if ( user.getName().contains( constraint )
                        || ( !user.getPhones().isEmpty() && ( (String) user.getPhones().get( 0 ) ).contains( constraint ) )
                        || ( !user.getUnlinkedPhones().isEmpty() && ( (String) user.getUnlinkedPhones().get( 0 ) ).contains( constraint ) ) ) {
                        if ( null == matching ) {
                            matching = new ArrayList<ContactSnapshot>();
                        }
                        matching.add( user );
                    }
                }
                if ( null != matching ) {
                    filtered.put( sectionKey, matching );
                }
            }
            results.values = filtered;
        }
        return results;
    }

    @Override
    protected void publishResults( CharSequence constraint, FilterResults results ) {
        adapter.filteredSections = (TreeMap)results.values;
        adapter.notifyDataSetChanged();
    }
}
