/*
 * Each call to run starts another LoadContactsTask2 for the held ContactListFragment, printing and
 * swallowing any ExceptionInInitializerError.
 */
package com.zalrano.lion.contacts;

class StartLoadContactsRunnable implements Runnable {
    final ContactListFragment fragment;

    StartLoadContactsRunnable( ContactListFragment contactlistfragment ) {
        fragment = contactlistfragment;
    }

    public void run() {
        try {
            (new LoadContactsTask2(fragment)).execute(new Void[0]);
        } catch( ExceptionInInitializerError exception ) {
            exception.printStackTrace();
        }
    }
}
