/*
 * Single shared observer of the system contacts version URI that refreshes the phone engine's
 * settings on each change. createInstance builds it only once, so the handler and context passed
 * to later calls are ignored.
 */
package com.zalrano.lion.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.PhoneEngine;

public class ContactsObserver extends ContentObserver {

    private Context context;

    // true if content observer registered
    private boolean observing;

    // true if should stop observing
    private boolean stopped;

    private static ContactsObserver instance = null;

    private ContactsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
        stopped = false;
        observing = false;
    }

    public static ContactsObserver getInstance() {
        return instance;
    }

    public static ContactsObserver createInstance(Handler handler,
                                                  Context context) {
        if (instance == null) {
            instance = new ContactsObserver(handler, context);
        }

        return instance;
    }

    public void startObserve() {
        Logger2.log("startObserve()");
        stopped = false;


        // The observing flag stops repeated starts from registering the same observer twice.
        if (!observing) {
            Uri uri = Uri.parse("content://com.android.contacts/raw_contacts/version");
            // Passing false leaves changes to descendant URIs unreported.
            context.getContentResolver().registerContentObserver(uri, false, this);
            observing = true;
        }
    }

    public void stopObserve2() {
        // Only marks the stop. Unregistering waits for the next onChange, so one more change still
        // updates settings before observing ends.
        Logger2.log("stopObserve()");
        stopped = true;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger2.log("onChange()...");
        // Settings are updated before the stop check, so the change that ends observing is still
        // applied.
        if (observing) {
            PhoneEngine.getInstance().getSettings().update();
        }

        // Clearing stopped afterwards lets a later startObserve register again cleanly.
        if (stopped) {
            if (observing) {
                context.getContentResolver().unregisterContentObserver(this);
                observing = false;
            }

            stopped = false;
        }
    }

}
