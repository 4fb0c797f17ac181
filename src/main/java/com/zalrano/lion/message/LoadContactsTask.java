/*
 * Loads every contact off the UI thread, then on the UI thread installs a ContactListAdapter over
 * them, dismisses the activity's loading dialog and focuses the list. doInBackground and
 * onPostExecute only forward to the typed methods.
 */
package com.zalrano.lion.message;

import android.os.AsyncTask;

import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;

class LoadContactsTask extends AsyncTask
{

    LoadContactsTask(MessageToActivity activity)
    {
        super();
        this.activity = activity;
    }

    protected ArrayList loadContacts(Void voids[])
    {
        return PhoneEngine.getInstance().getRecordService().getAllContacts();
    }

    protected void onContactsLoaded(ArrayList contactList)
    {
        // The adapter sorts this list in place as it is built.
        activity.contactListAdapter = new ContactListAdapter(activity, contactList);
        activity.contactList.setAdapter(activity.contactListAdapter);
        activity.contactList.invalidate();
        activity.loadingDialog.dismiss();
        activity.contactList.requestFocus();
    }

    protected Object doInBackground(Object[] params)
    {
        return loadContacts(new Void[0]);
    }

    protected void onPostExecute(Object object)
    {
        onContactsLoaded((ArrayList)object);
    }

    final MessageToActivity activity;
}
