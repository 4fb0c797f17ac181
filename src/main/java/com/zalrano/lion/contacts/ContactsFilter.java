/*
 * Filters the adapter's contacts by name. performFiltering runs off the UI thread, as
 * android.widget.Filter does, and builds a case-insensitive substring match list from
 * adapter.allContacts. publishResults runs on the UI thread, installs that list as visibleContacts
 * and notifies the list. The last query is remembered so refilter can repeat it after setContacts.
 */
package com.zalrano.lion.contacts;

import android.widget.Filter;

import com.belrino.tiger.api.IContactBase;

import java.util.ArrayList;
import java.util.Iterator;

class ContactsFilter extends Filter
{
    final ContactsAdapter adapter;
    private CharSequence lastQuery;

    ContactsFilter(ContactsAdapter contactsadapter)
    {
        super();
        lastQuery = "";
        adapter = contactsadapter;
    }

    public void refilter()
    {
        filter(lastQuery);
    }

    @Override
    protected android.widget.Filter.FilterResults performFiltering(CharSequence charsequence)
    {
        lastQuery = charsequence;
        android.widget.Filter.FilterResults filterresults = new android.widget.Filter.FilterResults();
        // An empty query skips the scan and passes the full list itself. Example: the query "an"
        // keeps "Anna" and "Joanne" but drops "Bob".
        if (charsequence.length() != 0)
        {
            ArrayList arraylist = new ArrayList();
            Iterator iterator = adapter.allContacts.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                IContactBase contactbase = (IContactBase)iterator.next();
                if (contactbase.getName().toLowerCase().contains(charsequence.toString().toLowerCase()))
                {
                    arraylist.add(contactbase);
                }
            } while (true);
            filterresults.values = arraylist;
        } else
        {
            filterresults.values = adapter.allContacts;
        }
        return filterresults;
    }

    @Override
    protected void publishResults(CharSequence charsequence, android.widget.Filter.FilterResults filterresults)
    {
        adapter.visibleContacts = (ArrayList)filterresults.values;
        adapter.notifyDataSetChanged();
    }
}
