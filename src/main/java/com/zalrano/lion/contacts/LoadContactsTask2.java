/*
 * Loads the fragment's contacts off the UI thread with getContacts2, stores them in
 * fragment.contacts, then posts ContactsUpdateRunnable to show them. The raw AsyncTask overrides
 * just cast and forward to the typed helpers.
 */
package com.zalrano.lion.contacts;

import android.os.AsyncTask;

import com.tormerio.log.Logger2;

class LoadContactsTask2 extends AsyncTask {
        final ContactListFragment fragment;
        LoadContactsTask2(ContactListFragment fragment){
            super();
            this.fragment = fragment;
        }
        protected Void loadContacts(Void... voidArr) {
                Logger2.debug("doInBackground()");
                fragment.contacts = fragment.getContacts2();
                Logger2.debug("doInBackground() end");
               return null;
}
            protected void showResult(Void voidArr) {
                Logger2.debug("onPostExecute()");
                // A null activity means the fragment is no longer attached, so the result is
                // stored but not shown.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new ContactsUpdateRunnable(this));
                    }
                Logger2.debug("onPostExecute() end");
            }

            @Override
            protected Object doInBackground(Object... params) {
                return loadContacts((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showResult((Void) result);
            }
}
