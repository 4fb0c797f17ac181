/*
 * Loads contacts for a ContactListFragment2 off the UI thread and passes them to its adapter
 * afterwards. doInBackground calls loadContacts and onPostExecute calls showContacts. The list
 * travels through the fragment's contacts field, and the task result is always null.
 */
package com.zalrano.lion.contacts;

import android.os.AsyncTask;

import com.tormerio.log.Logger2;
import com.zalrano.lion.MainActivity;
import com.belrino.tiger.api.IContactBase;

import java.util.ArrayList;

class LoadContactsTask extends AsyncTask {

    final ContactListFragment2 fragment;

    LoadContactsTask( ContactListFragment2 fragment1 ) {
        fragment = fragment1;
    }

    /**
     * Removes in place every entry whose isFavorite() is true. After a removal, j and i both step
     * back. With three items and a favorite at index 1, the loop next checks the former index 2 at
     * index 1, then stops at size 2.
     */
    private void removeHiddenContacts( ArrayList arraylist ) {
        if( arraylist != null && !arraylist.isEmpty() ) {
            int i = arraylist.size();
            for( int j = 0; j < i; j++ ) {
                IContactBase icontactbase = (IContactBase) arraylist.get(j);
                if( icontactbase.isFavorite() ) {
                    arraylist.remove(j);
                    j--;
                    i--;
                }
            }

        }
    }

    protected Void loadContacts( Void avoid[] ) {
        // Any non-null type other than "all" or "lion" leaves contacts as it was.
        if( fragment.type.equals("all") ) {
            fragment.contacts = fragment.contactsManager.getAllContacts();
        } else if( fragment.type.equals("lion") ) {
            fragment.contacts = fragment.contactsManager.getGmailContacts();
        }
        if( fragment.b() != null
                && (fragment.b() instanceof MainActivity) ) {
            removeHiddenContacts(fragment.contacts);
        }
        return null;
    }

    protected void showContacts( Void void1 ) {
        Logger2.log("onPostExecute()");
        // An empty result leaves the adapter's previous contacts in place.
        if( fragment.contacts.size() > 0 ) {
            if( fragment.adapter != null ) {
                fragment.adapter.setContacts(fragment.contacts);
            }
        }
    }

    @Override
    protected Object doInBackground( Object aobj[] ) {
        return loadContacts((Void[]) aobj);
    }

    @Override
    protected void onPostExecute( Object obj ) {
        showContacts((Void) obj);
    }
}
