/*
 * Background thread that brings the app's copy of the system address book up to date and posts the
 * outcome to a Handler. It compares system raw contacts with the raw contacts the app has stored,
 * matching them by raw id and checking version and contact id. From that it collects the contact
 * ids touched by additions, changes and deletions, and it stops early when there are none.
 * Otherwise it updates the raw contact store, re-reads the touched contacts, and saves or deletes
 * them across the app tables. It then re-points contacted numbers whose owning contact changed,
 * clears local tags and triggers the import stats.
 */
package com.belrino.tiger.contacts;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.belrino.tiger.dao.AllContactDao;
import com.belrino.tiger.dao.ContactedNumberManager;
import com.belrino.tiger.dao.DatabaseHelper;
import com.belrino.tiger.dao.LocalContactQuery;
import com.belrino.tiger.dao.LocalContactStore;
import com.belrino.tiger.dao.LocalRawContactStore;
import com.belrino.tiger.dao.RawContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 从系统通讯录导入到APP
 *
 */
public class PhoneContactImporter extends Thread {

    private Handler handler;


    public PhoneContactImporter(Handler handler) {
        this.handler = handler;
    }

    /**
     * Every failure or no-change result returns before any write; the plain SUCCESS result is
     * returned only after all three transactions below have finished.
     */
    private SyncResult importContacts() {

        com.tormerio.log.Logger2.debug("importPhoneContacts()");
        long startTime = System.currentTimeMillis();
        LocalContactQuery localContactQuery = LocalContactQuery.getInstance();

        // load system rawcontacts
		Map<Long, RawContact> systemRawContactMap = localContactQuery.getRawContactMap();
        // An empty system map is reported as a failure, the same as a null one, so an empty
        // address book never clears the contacts the app has stored.
        if (systemRawContactMap == null || systemRawContactMap.isEmpty()) {
            com.tormerio.log.Logger2.log("importPhoneContacts(), Cannot Access Local Contact!!!");
            return SyncResult.IMPORT_LOCAL_CONTACT_FAIL;
        }
        com.tormerio.log.Logger2.log("system RawContacts size:" + systemRawContactMap.size() + ", time=" + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        LocalRawContactStore localRawContactStore = LocalRawContactStore.getInstance();

        // load rawcontacts from app db
        Map<Long, RawContact> appRawContactsMap = localRawContactStore.loadAll();
        com.tormerio.log.Logger2.log("app RawContacts size:" + appRawContactsMap.size() + ", time=" + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        ArrayList<RawContact> newRawContacts = new ArrayList<RawContact>();
        ArrayList<RawContact> modifiedRawContacts = new ArrayList<RawContact>();
        Set<Long> changedRelatedIds = new HashSet<Long>();
        // Example: system ids {1, 2} against app ids {2, 3}: 1 is new, 2 is compared by version
        // and contact id, and 3 stays in the app map as deleted.
        for (Long rawContactId : systemRawContactMap.keySet()) {

            RawContact appRawContact = appRawContactsMap.get(rawContactId);
			RawContact systemRawContact = systemRawContactMap.get(rawContactId);

            if (appRawContact == null) {
                newRawContacts.add(systemRawContact);
                changedRelatedIds.add(systemRawContact.localContactId);
                continue;
            }
            // Removing each matched id leaves appRawContactsMap holding only the raw contacts gone
            // from the system, which the deletion steps below rely on; it must run before the
            // unchanged-case continue.
            appRawContactsMap.remove(rawContactId);

            // A raw contact whose version matches but whose contact id differs still counts as
            // modified.
            if (appRawContact.rawVersion == systemRawContact.rawVersion && appRawContact.localContactId == systemRawContact.localContactId) {
                continue;
            }

            modifiedRawContacts.add(systemRawContact);
            changedRelatedIds.add(systemRawContact.localContactId);

        }
        com.tormerio.log.Logger2.log("changed RawContacts size:" + newRawContacts.size() + ", time=" + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        // obtain related ids of deleted rawContacts
        for (Long rawContactId : appRawContactsMap.keySet()) {
            // Deleted raw contacts add their contact ids too, so those contacts are re-read; a
            // contact that still has other raw contacts is saved again rather than deleted.
            changedRelatedIds.add(appRawContactsMap.get(rawContactId).localContactId);
        }
        com.tormerio.log.Logger2.log("changed RelatedIds:" + changedRelatedIds.size() + ", time=" + (System.currentTimeMillis() - startTime));

        // Nothing was added, modified or removed, so no table is written and no stats are
        // recorded.
        if (changedRelatedIds.isEmpty()) {
            com.tormerio.log.Logger2.log("importPhoneContacts(), No contact changes!!!");
            return SyncResult.IMPORT_LOCAL_CONTACT_SUCCESS_NO_CHANGES;
        }

        startTime = System.currentTimeMillis();
        // update app rawcontacts database
        if (!newRawContacts.isEmpty()) {
            // These raw contact store writes run before, and outside, the transactions below, so a
            // later failure does not undo them.
            localRawContactStore.insertRawContacts(newRawContacts);
        }
        if (!modifiedRawContacts.isEmpty()) {
            localRawContactStore.updateRawContacts(modifiedRawContacts);
        }
        if (!appRawContactsMap.isEmpty()) {
            localRawContactStore.deleteByIds(appRawContactsMap.keySet());
        }
        com.tormerio.log.Logger2.log("save change to app database," +
                " newRawContacts size:" + newRawContacts.size() +
                ", modifiedRawContacts size:" + modifiedRawContacts.size() +
                ", appRawContactsMap size:" + appRawContactsMap.size() +
                ", time = " + (System.currentTimeMillis() - startTime));
        AllContactDao allContactDao = AllContactDao.getInstance();
        LocalContactStore localContactDao = LocalContactStore.getInstance();

        startTime = System.currentTimeMillis();
        // update app all contact database
        ArrayList<Long> deletedRelatedIds = new ArrayList<Long>();
        // endTransaction in finally without setTransactionSuccessful rolls the saves back if
        // anything throws; the exception then leaves run before the handler receives a message.
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // A touched id missing from the returned map has no contact left in the system, so it
            // is queued for deletion instead of being saved.
            Map<Long, PhoneContact> systemContactMap = localContactQuery.getContactsByIds(new ArrayList<Long>(changedRelatedIds));
            startTime = System.currentTimeMillis();
            // insert/update changed contacts
            for (Long relatedId : changedRelatedIds) {
                PhoneContact systemContact = systemContactMap.get(relatedId);
                if (systemContact != null) {
                    localContactDao.saveContact(systemContact);
                    allContactDao.savePhoneContact(systemContact, false);
                } else {
                    deletedRelatedIds.add(relatedId);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        com.tormerio.log.Logger2.log("save changed contact size:" + changedRelatedIds.size() + ", time = " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // delete deleted relatedId
        if (!deletedRelatedIds.isEmpty()) {
            // One transaction on the helper's database groups the removal of each deleted contact
            // id from the all-contacts, local contact and raw contact tables.
            sqLiteDatabase.beginTransaction();
            try {
                allContactDao.deleteByRelatedIds(deletedRelatedIds);
                localContactDao.deleteByIds(deletedRelatedIds);
                localRawContactStore.deleteByLocalContactIds(deletedRelatedIds);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }

        com.tormerio.log.Logger2.log(" delete contact size:" + deletedRelatedIds.size() + ", time= " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // update dummy contact and contactedNumber
        sqLiteDatabase.beginTransaction();
        try {
            ContactedNumberManager contactedNumberManager = ContactedNumberManager.getInstance();
            Map<String, Long> contactedNumberMap = contactedNumberManager.getContactedNumberMap();
            // Example: number n is mapped to contact 42; if ContactsManager now resolves n to 7
            // and 42 is a dummy contact, 42 is deleted and n is re-mapped to 7. A non-dummy old
            // contact is kept and only the mapping changes.
            for (String number : contactedNumberMap.keySet()) {
                long oldContactId = contactedNumberMap.get(number);
                long newContactId = ContactsManager.peekInstance().getContactId(number);
                if (newContactId != oldContactId) {
                    if (allContactDao.isDummyContact(oldContactId)) {
                        allContactDao.deleteContact(oldContactId, false);
                    }

                    contactedNumberManager.updateContactId(number, newContactId);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }

        com.tormerio.log.Logger2.log("update dummy and contactedNumber mapping, time = " + (System.currentTimeMillis() - startTime));

        // Reached only on success; the stats call returns at once if its stored flag is already
        // set.
        allContactDao.clearLocalTags();
        ContactImportStats.recordGtalkContactsImport(DatabaseHelper.getInstance().getContext());

        return SyncResult.IMPORT_LOCAL_CONTACT_SUCCESS;
    }

    @Override
    public void run() {

        SyncResult result = importContacts();
        // The SyncResult code becomes the message what and the SyncResult itself its obj, so the
        // Handler's thread receives the outcome.
        handler.sendMessage(handler.obtainMessage(result.getCode(), result));

    }

    /**
     * Thread.start throws if this thread was already started; LocalContactObserver creates a new
     * importer for each import.
     */
    @Override
    public synchronized void start() {
        super.start();
    }
}
