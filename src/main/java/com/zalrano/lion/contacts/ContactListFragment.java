package com.zalrano.lion.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.BaseTabFragment;
import com.belrino.tiger.api.ContactChangeListener;
import com.belrino.tiger.api.ContactChangeType;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;

/**
 * A page of the contacts tab: the list of one kind of contact under an invite banner, or an invite
 * prompt when the list is empty. The list reloads when the page is shown and whenever the contact
 * manager reports a change. Subclasses say which contacts the page lists.
 */
public abstract class ContactListFragment extends BaseTabFragment implements ContactChangeListener {
    ContactManager2 contactManager;
    ArrayList contacts = new ArrayList();
    ContactsAdapter contactAdapter;
    View inviteWrapper;

    protected abstract ArrayList getContacts2();

    protected abstract ContactTab getFilterType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.contact_list_list);
        // The banner is the list header, so list position 0 is not a contact.
        View header = inflater.inflate(R.layout.contact_list_header, listView, false);
        header.findViewById(R.id.contact_list_invite_banner).setOnClickListener(new InviteBannerClickListener(this));
        header.findViewById(R.id.contact_list_heart).setOnClickListener(new ContactsHeartListener(this));
        listView.addHeaderView(header);
        contactAdapter = new ContactsAdapter(b());
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new ContactsItemClickListener(this));
        inviteWrapper = view.findViewById(R.id.contact_list_invite_wrapper);
        view.findViewById(R.id.contact_list_invite_now).setOnClickListener(new InviteNowClickListener(this));
        // Paired with the removal in o().
        contactManager.addContactChangeListener(this);
        view.post(new StartLoadContactsRunnable(this));
        return view;
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);
        contactManager = PhoneEngine.getInstance().getRecordService();
    }

    @Override
    public void o() {
        contactManager.removeContactChangeListener(this);
        super.o();
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        if (i() != null) {
            i().post(new ResumeLoadContactsRunnable(this));
        }
    }

    @Override
    public void onContactChanged(ContactChangeType type) {
        if (b() != null) {
            b().runOnUiThread(new RefreshLoadContactsRunnable(this));
        }
    }

    @Override
    public void onContactAdded(ContactChangeType type, long id) {
    }

    @Override
    public void onContactRemoved(ContactChangeType type, long id) {
    }

    /**
     * The contacts tab's bottom buttons: 1 searches this page, 2 opens the system editor for a new
     * contact. The contacts are watched until the editor returns (request code 1 to the host).
     */
    @Override
    public void onTabIndexChanged(int tabIndex) {
        if (tabIndex == 1) {
            ((ContactsFragment) childFragment).showSearch(contactAdapter);
        } else if (tabIndex == 2) {
            ContactsObserver.getInstance().startObserve();
            childFragment.startActivityForResult(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI), 1);
        }
    }
}
