/*
 * Supplies the "all contacts" tab as a ContactListFragment that lists
 * contactManager.getAllContacts() under filter type ContactTab.ALL.
 */
package com.zalrano.lion.contacts;

import com.tormerio.log.Logger2;

import java.util.ArrayList;

// tab "all contacts"
public class AllContactsActivity extends ContactListFragment {
    @Override
    protected ArrayList getContacts2()
    {
        Logger2.debug("getContacts()");
        return contactManager.getAllContacts();
    }

    @Override
    protected ContactTab getFilterType()
    {
        return ContactTab.ALL;
    }
}
