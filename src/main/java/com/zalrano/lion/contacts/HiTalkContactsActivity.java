/*
 * Supplies the HiTalk contacts tab as a ContactListFragment that lists
 * contactManager.getGmailContacts() under filter type ContactTab.HITALK.
 */
package com.zalrano.lion.contacts;

import com.tormerio.log.Logger2;

import java.util.ArrayList;

// hitalk contacts tab
public class HiTalkContactsActivity extends ContactListFragment {
    @Override
    protected ArrayList getContacts2()
    {
        Logger2.debug("getContacts()");
        return contactManager.getGmailContacts();
    }

    @Override
    protected ContactTab getFilterType()
    {
        return ContactTab.HITALK;
    }
}
