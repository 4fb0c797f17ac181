/*
 * Runnable that calls ContactImportStats.reportPhoneContactStats on the thread that runs it.
 */
package com.belrino.tiger.contacts;

class ContactStatsTask implements Runnable {


    @Override
    public void run() {
        ContactImportStats.reportPhoneContactStats();
    }
}
