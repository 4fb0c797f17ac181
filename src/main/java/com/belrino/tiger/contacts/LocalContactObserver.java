/*
 * Turns content-change notifications into throttled contact imports. onChange marks the data dirty
 * and counts changes. It starts a PhoneContactImporter once ten changes have built up or five
 * minutes have passed since the last import started. startImport allows only one importer at a
 * time and none while ContactSyncManager is synchronizing. onImportFinished clears the importer;
 * on success it replays a change that arrived during the import, and on failure it leaves the data
 * marked dirty.
 */
package com.belrino.tiger.contacts;

import android.database.ContentObserver;
import android.os.Handler;

public class LocalContactObserver extends ContentObserver {
    private Handler handler;

    private boolean dirty;
    private int changeCount;
    private long lastChangeTime;

    private PhoneContactImporter importer;

    /**
     * Constructor Creates a content observer.
     *
     * @param handler The handler to run onChange(boolean selfChange) on, or null if none.
     */
    public LocalContactObserver(Handler handler) {

        super(handler);
        this.handler = handler;

        // Starts dirty with lastChangeTime 0, so the first onChange passes the five-minute test
        // and can import at once.
        dirty = true;
        changeCount = 0;
        lastChangeTime = 0;
        importer = null;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isImporting() {
        return importer != null;
    }

    public void resetChangeTime() {
        lastChangeTime = 0;
    }

    /**
     * Synchronized, so concurrent calls check and set the importer one at a time. Returns false
     * without changing any state while an import is running or a sync is in progress.
     */
    public synchronized boolean startImport() {
        boolean result = false;
        com.tormerio.log.Logger2.log("importPhoneContact()");

        if (importer != null) {
            com.tormerio.log.Logger2.debug("importPhoneContact(): phoneContactImporter != null");
        } else if (ContactSyncManager.peekInstance().isSynchronizing2()) {
            com.tormerio.log.Logger2.debug("importPhoneContact(): synchronizer != null");
        } else {

            importer = new PhoneContactImporter(handler);
            importer.start();

            // Cleared at start, so a change during the import sets it again and onImportFinished
            // can detect that.
            dirty = false;
            result = true;
        }

        return result;
    }

    public void onImportFinished(boolean result) {

        com.tormerio.log.Logger2.debug("onImportFinished(" + result + "), isDirty=" + dirty + ", changeCount=" + changeCount);
        importer = null;

        if (result) {
            // Still dirty here means onChange ran during the import; replaying onChange counts one
            // more change and may start the next import.
            if (dirty) {
                onChange(false);
            }
        } else {
            dirty = true;
        }
    }


    @Override
    public void onChange(boolean selfChange) {


        com.tormerio.log.Logger2.log("onChange(" + selfChange + "), Local Contact changed!");



        dirty = true;
        changeCount++;

        long currentTime = System.currentTimeMillis();
        com.tormerio.log.Logger2.debug("onChange(): phoneContactChangeCount = " + changeCount + ", time since last import factor = " + ((currentTime - lastChangeTime) / (5 * 60 * 1000)));
        // Example: with the last import started two minutes ago, changes 1 to 9 are only counted
        // and the tenth starts an import. Counters reset only when startImport succeeds, so a
        // blocked start is tried again on the next change.
        if (changeCount >= 10 || (currentTime - lastChangeTime) >= 5 * 60 * 1000) {
            if (startImport()) {
                lastChangeTime = currentTime;
                changeCount = 0;
            }
        }
    }
}
