/*
 * Loads the device contacts off the main thread and shows them in CallingRatesSelectActivity's
 * number list. doInBackground flattens each contact into one snapshot per phone number.
 * onPostExecute builds a ContactSectionAdapter from that list and installs it together with a
 * ContactSelectListener. It then dismisses the activity's loading dialog if that dialog is
 * showing.
 */
package com.zalrano.lion.setting;

import android.os.AsyncTask;

import com.belrino.tiger.contacts.ContactSnapshot;
import com.belrino.tiger.dao.ContactLoader;
import com.belrino.tiger.dao.ContactQueryType;

import java.util.ArrayList;
import java.util.LinkedList;

class ContactLoadTask extends AsyncTask<Void, Void, ArrayList>
{
    final CallingRatesSelectActivity activity;

    ContactLoadTask( final CallingRatesSelectActivity activity ) {
        this.activity = activity;
    }

    protected ArrayList loadContacts(Void... params)
    {
        final ArrayList result = new ArrayList();
        // One entry per phone number of each contact
        for ( ContactSnapshot user : (LinkedList<ContactSnapshot>) ContactLoader.getInstance().loadContactList( ContactQueryType.RAW_NUMBER_EMAIL ) ) {
            for ( String phone : (ArrayList<String>) user.getPhones() ) {
                // Each new snapshot keeps the contact's id and name but gets only this phone
                // added, so get(0) in the adapter and filter reads this row's number.
                ContactSnapshot contact = new ContactSnapshot( user.getId(), user.getName() );
                contact.getPhones().add( phone );
                result.add( contact );
            }
        }
        return result;
    }

    protected void showContacts(ArrayList contacts)
    {
        activity.contactAdapter = new ContactSectionAdapter( contacts, activity );
        activity.numberList.setAdapter( activity.contactAdapter );
        activity.numberList.setOnItemClickListener( new ContactSelectListener( this ) );
        activity.numberList.invalidate();
        activity.numberList.requestFocus();
        // The check covers a dialog that was never created or is already closed.
        if ( null != activity.loadingDialog && activity.loadingDialog.isShowing() ) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return ( loadContacts( params ) );
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        showContacts( result );
    }
}
