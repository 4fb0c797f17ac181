/*
 * Loads invite candidates off the UI thread and then wires them into the activity's list.
 * doInBackground fetches contacts by number or by e-mail according to the invite type.
 * onPostExecute builds the adapter, attaches it as both list adapter and click listener, and
 * dismisses the loading dialog.
 */
package com.zalrano.lion.invite;

import android.os.AsyncTask;

import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;

class ContactLoadTask extends AsyncTask {

    final InviteActivity activity;

    ContactLoadTask(InviteActivity activity) {
        this.activity = activity;
    }

    protected ArrayList fetchContacts(String... params) {
        String inviteType = params[0];
        ContactManager2 recordService = PhoneEngine.getInstance().getRecordService();
        ArrayList contacts;
        // "SMS" loads contacts matched by phone number; any other type, including null, loads
        // e-mail contacts.
        if("SMS".equals(inviteType))
            contacts = recordService.getContactsByType(ContactMatchType.BY_NUMBER);
        else
            contacts = recordService.getContactsByType(ContactMatchType.BY_EMAIL);
        return contacts;
    }

    protected void onContactsLoaded(ArrayList contacts) {
        activity.adapter = new ContactAdapter(contacts, activity);
        activity.contactList.setAdapter(activity.adapter);
        activity.contactList.setOnItemClickListener(activity.adapter);
        activity.contactList.invalidate();
        // The dialog may already be gone, so it is dismissed only if it is still showing.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.contactList.requestFocus();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchContacts((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onContactsLoaded((ArrayList)o);
    }
}
