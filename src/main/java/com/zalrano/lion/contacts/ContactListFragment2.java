/*
 * Shows a contact list for the add-favorite screen and reloads it whenever the contact manager
 * reports a change. The manager is fetched in c(); the fragment registers itself as a listener in
 * onCreateView and unregisters in o(), so c() must have run before the view is created.
 * LoadContactsTask does the loading: it fills contacts from the source chosen by type and hands
 * the result to adapter.
 */
package com.zalrano.lion.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.call.CallingContactActivity;
import com.belrino.tiger.api.ContactChangeListener;
import com.belrino.tiger.api.ContactChangeType;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;

public class ContactListFragment2 extends Fragment implements
        ContactChangeListener {

    ContactManager2 contactsManager;
    /**
     * Written by LoadContactsTask on its background thread, then read on the UI thread to update
     * the adapter.
     */
    ArrayList contacts;

    /**
     * Either "all" or "lion", which selects the source in LoadContactsTask; the no-argument
     * constructor leaves it null.
     */
    String type;

    ContactsAdapter adapter;

    public ContactListFragment2() {
    }

    public ContactListFragment2( String s ) {
        type = s;
    }

    public View onCreateView( LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle ) {
        View view = layoutinflater.inflate(R.layout.activity_add_favorite_contact_list, viewgroup, false);

        TextView cancelTv = (TextView) view.findViewById(R.id.add_favorite_contact_list_cancel);
        cancelTv.setOnClickListener(new ContactListCancelClickListener(this));
        ListView listView = (ListView) view.findViewById(R.id.add_favorite_contact_list_list);
        listView.setBackgroundColor(-1);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        adapter = new ContactsAdapter(b());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FavoriteItemClickListener2(this));
        if( b() instanceof CallingContactActivity ) {
            view.findViewById(R.id.add_favorite_contact_list_bottom_area).setVisibility(View.GONE);
        }
        contactsManager.addContactChangeListener(this);
        try {
            (new LoadContactsTask(this)).execute(new Void[0]);
        } catch( ExceptionInInitializerError exception ) {
            exception.printStackTrace();
        }
        return view;
    }

    @Override
    public void onContactChanged( ContactChangeType contactchangetype ) {
        if( b() != null ) {
            b().runOnUiThread(new LoadContactsRunnable(this));
        }
    }

    @Override
    public void onContactAdded( ContactChangeType contactchangetype, long l ) {
    }

    @Override
    public void onContactRemoved( ContactChangeType contactchangetype, long l ) {
    }

    @Override
    public void c( Bundle bundle ) {
        super.c(bundle);
        contactsManager = PhoneEngine.getInstance().getRecordService();
    }

    @Override
    public void o() {
        contactsManager.removeContactChangeListener(this);
        super.o();
    }
}
