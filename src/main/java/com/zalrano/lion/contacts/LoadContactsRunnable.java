/*
 * Posted from onContactChanged to the UI thread, where it starts a new LoadContactsTask; an
 * ExceptionInInitializerError is printed and swallowed.
 */
package com.zalrano.lion.contacts;

class LoadContactsRunnable implements Runnable {
    final ContactListFragment2 fragment;

    LoadContactsRunnable( ContactListFragment2 fragment1 ) {
        fragment = fragment1;
    }

    public void run() {
        try {
            (new LoadContactsTask(fragment)).execute(new Void[0]);
        } catch( ExceptionInInitializerError exception ) {
            exception.printStackTrace();
        }
    }
}
