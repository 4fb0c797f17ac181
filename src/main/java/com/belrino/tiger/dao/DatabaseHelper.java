/*
 * Opens the app's SQLite database through SQLiteOpenHelper, creates every table and runs the
 * upgrade migrations for the configured product. One shared instance serves all the DAOs. For the
 * HITALK product TigerDatabase builds that instance and the schema version is 3; otherwise it is
 * 5. Beyond schema work, it rebuilds lion-user tags on contacts, resyncs Gmail contacted addresses
 * and clears per-user data on release.
 */
package com.belrino.tiger.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.Product;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "android_belrino.db";
    protected Context context;
    
    private static DatabaseHelper instance;
    
    protected DatabaseHelper(Context context){
        // The version decides when onUpgrade runs: HITALK stops at 3, and its Migration4 and
        // Migration5 steps are also skipped below.
        super(context, DATABASE_NAME, null, Product.HITALK == PhoneEngine.getInstance4().getConfig().getProduct() ? 3 : 5);
        this.context = context;
        init();
    }
    
    /**
     * Built once from the first Context passed; later calls return that instance and ignore their
     * argument.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if(instance == null){
            instance = Product.HITALK == PhoneEngine.getInstance4().getConfig().getProduct() ? TigerDatabase.getInstance3(context) :  new DatabaseHelper(context);
        }
        return instance;
    }
    
    /**
     * Returns null until getInstance(Context) has run; the DAO singletons in this package use this
     * form.
     */
    public synchronized static DatabaseHelper getInstance(){
        return instance;
    }
    
    private void init() {
        Logger2.info("init");
    }
   
    /**
     * Creates each table in turn; onUpgrade calls this first too, so new tables exist before the
     * migrations run.
     */
    protected void createTables(SQLiteDatabase db) {
        AllContactDao.createTable(db);
        GmailContactDao.createTable(db);
        GtalkVcardDao.createTable(db);
        MessageStore.createTable(db);
        AccountDao.createTable(db);
        MessageThreadDao.createTable(db);
        LocalContactStore.createTable(db);
        LocalRawContactStore.createTable(db);
        
        ContactedNumberManager.createContactedNumberTable(db);
        CallLogManager.createCallLogTable(db);
        GmailAccountInfoDao.createTable(db);

        InvitingContactStore.createTable(db);
        ExcludedContactsDao.createTable(db);
        
        AbstractUserListDao.createTable(db);
        UploadedEmailTable.createTable(db);
    }
    
    public Context getContext() {
        return context;
    }
    
    /**
     * find out who are lion accounts, mark them.
     * 
     * @return total size of the lion user lists that were read
     */
    public int refreshLionUser2() {
        // Matches numbers from the abstract user list against local contact numbers, and adds
        // local contacts found by uploaded email; these become local lion users. Gmail contacts
        // for excluded jids become Gtalk lion users. Each group is cleared and remarked in its own
        // transaction. The return counts list entries read, not contacts marked: 2 numbers, 1
        // email and 3 jids give 6.
        Logger2.debug("refreshLionUser()");
        AllContactDao allContactDao = AllContactDao.getInstance();
        LocalContactQuery localContactQuery = LocalContactQuery.getInstance();
        GmailContactDao gmailContactDao = GmailContactDao.getInstance();
        ArrayList<String> usersFromAbstractTable = AbstractUserListDao.getInstance().getLionUsers();
        ArrayList<ContactNumberEntry> localNumbers = localContactQuery.getLocalNumberRelatedIds();
        
        // mark lion local user
        HashSet<Long> lionContactIds = new HashSet<Long>();
        for (String userNumber : usersFromAbstractTable) {
            // A probe entry for the user number; ContactNumberEntry.equals decides each match, and
            // every local number is tried, so one user number can tag several contacts.
            ContactNumberEntry userNum = new ContactNumberEntry(localContactQuery, 0, userNumber);
            for (ContactNumberEntry localNum : localNumbers) {
                if (userNum.equals(localNum)) {
                    lionContactIds.add(localNum.contactId); // mobile num
                }
            }
        }
        ArrayList<String> emails = UploadedEmailTable.getInstance().getLionUsers();
        for (final String email : emails) {
            ArrayList<Long> lionUsersFromUpload = localContactQuery.findContactIdsByEmail(email);
            if (!lionUsersFromUpload.isEmpty()) {
                lionContactIds.addAll(lionUsersFromUpload);
            }
        }
        Logger2.debug("refreshLionUser(), lion local contact count =" + lionContactIds.size());
        
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing and marking share one transaction, so a rollback keeps the old local tags.
            allContactDao.clearLionTag(ContactType.LOCAL_CONTACT);
            allContactDao.markLionUsers(lionContactIds, ContactType.LOCAL_CONTACT, true); // lion local user
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The set is reused for the Gmail pass, so the local ids must be cleared out first.
        lionContactIds.clear();
        
        // mark gmail user
        ArrayList<String> jidsInExcluded = ExcludedContactsDao.getInstance().getLionUsers();
        for (String jid : jidsInExcluded) {
            long id = gmailContactDao.getContactIdByJid(jid);
            lionContactIds.add(id);
        }
        Logger2.debug("refreshLionUser(), lion gmail contact count =" + lionContactIds.size());
        
        db.beginTransaction();
        try {
            allContactDao.clearLionTag(ContactType.GTALK_CONTACT);
            allContactDao.markLionUsers(lionContactIds, ContactType.GTALK_CONTACT, true); // lion gtalk user
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        Logger2.debug("refreshLionUser() End");
        return usersFromAbstractTable.size() + emails.size() + jidsInExcluded.size();
    }

    /**
     * Within one transaction, empties the Gmail, excluded and invite data, then relinks each
     * address-style contacted number. If the first local contact with that email has an AllContact
     * id, the number points to it; otherwise its contact becomes a dummy contact. The current
     * Gtalk account's contacts are then deleted, and the Gtalk prefs are cleared only after the
     * transaction ends.
     */
    public void syncContacts(){
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            GmailContactDao.getInstance().deleteAllContacts();
            ExcludedContactsDao.getInstance().clearAll();
            InvitingContactStore.getInstance().clearInvites();
            AllContactDao allContactDao = AllContactDao.getInstance();
            ContactedNumberManager contactedNumberManager = ContactedNumberManager.getInstance();
            LocalContactQuery localContactQuery = LocalContactQuery.getInstance();
            HashMap<String, Long> gmailContactMap = contactedNumberManager.getGmailContactMap();
            Iterator<String> it = gmailContactMap.keySet().iterator();
            Logger2.info("contacted Gmail size=" + gmailContactMap.size());
            while(it.hasNext()){
                String contactedNumber = it.next();
                // if contacted gmail is already a dummy contact, don't process it
                // yet
                if (allContactDao.isDummyContact(gmailContactMap.get(contactedNumber))) {
                    continue;
                }
                ArrayList<Long> contactIds = localContactQuery.findContactIdsByEmail(contactedNumber);
                if(!contactIds.isEmpty()){
                    long newContactId = allContactDao.findContactId(contactIds.get(0), ContactType.LOCAL_CONTACT);
                    // the email belongs to a known local contact: link the number to it
                    if (newContactId != -1) {
                        contactedNumberManager.updateContactId(contactedNumber, newContactId);
                    } else {
                        allContactDao.changeToDummyContact(gmailContactMap.get(contactedNumber), contactedNumber);
                    }
                } else {
                    allContactDao.changeToDummyContact(gmailContactMap.get(contactedNumber), contactedNumber);
                }
            }
            allContactDao.deleteGtalkContacts(ProvManager.peekInstance().getGtalkLocalId());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        GtalkAccount.clearPrefs(context);
   }
    /**
     * Release any resource related to current user.
     */
    public void release() {
        // Each step runs on its own; no transaction wraps them.
        Account.clear(context);
        AbstractUserListDao.getInstance().clearAll();
        UploadedEmailTable.getInstance().clearAll();
        AllContactDao.getInstance().clearLionTags();
        AllContactDao.getInstance().clearFavoriteTags();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.debug("DBHelper creating database with version " + db.getVersion());
        // If createTables throws, the exception is printed and the transaction rolls back without
        // setTransactionSuccessful, yet onCreate still returns normally.
        try {
            db.beginTransaction();
            createTables(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        Logger2.debug("DBHelper upgrading database from " + fromVersion + " to " + toVersion);
        db.beginTransaction();
        try {
           // Migrations are cumulative: a non-HITALK upgrade from 2 to 5 runs Migration3,
           // Migration4 and Migration5 in that order, all in this one transaction. Any exception
           // rolls back every step and propagates to the caller.
           createTables(db);

            if (fromVersion < 3) {
                (new Migration3()).migrate(db);
            }
            
            if (fromVersion < 4 && Product.HITALK != PhoneEngine.getInstance4().getConfig().getProduct()) {
                (new Migration4()).migrate(db);
            }

            if (fromVersion < 5 && Product.HITALK != PhoneEngine.getInstance4().getConfig().getProduct()) {
                (new Migration5()).migrate(db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
}
