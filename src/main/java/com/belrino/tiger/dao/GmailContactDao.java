/*
 * Stores chat contacts in gmail_contacts, one row per bare jid and account_id, with a presence
 * code, status text in data1, and pending and monkey-user flags. Most lookups are scoped to the
 * current account id from ProvManager. getContactByJid, refreshContact, isPending, deleteContact,
 * deleteAllContacts and setAllOffline are not scoped this way. Several readers take the
 * GmailContact object from AllContactDao by row id and overlay the stored presence, pending flag,
 * account, nickname and status on it. Writers that change presence tell AllContactDao to refresh
 * or clear its state.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.PresenceStatus2;
import com.belrino.tiger.contacts.ContactSortEntry;
import com.belrino.tiger.contacts.ContactSource;
import com.belrino.tiger.contacts.GmailContact;
import com.belrino.tiger.prov.ProvManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GmailContactDao {

    private static GmailContactDao instance = null;
    private SQLiteDatabase database = null;

    public static final String  TABLE_NAME          = "gmail_contacts";
    public static final String  COLUMN_ACCOUNT_ID = "account_id";
    public static final String  COLUMN_DISPLAY_NAME = "display_name";
    public static final String  COLUMN_NICKNAME     = "nick_name";
    public static final String  COLUMN_BARE_JID    = "bare_jid";
    public static final String  COLUMN_IS_MONKEY_USER = "is_monkey_user";
    public static final String  COLUMN_IS_PENDING   = "is_pending";
    public static final String  COLUMN_PRESENCE_STATUS = "presence_status";
    /**
     * Presence text shares the generic data1 column, which updateStatus2 also writes by its
     * literal name.
     */
    public static final String  COLUMN_PRESENCE_TEXT = "data1";

    private GmailContactDao() {
        database = DatabaseHelper.getInstance().getReadableDatabase();
    }

    public static synchronized GmailContactDao getInstance() {
        if (instance == null)
            instance = new GmailContactDao();
        return instance;
    }

    /**
     * is_pending defaults to 1, so a row inserted without the flag reads as pending.
     */
    static void createTable(SQLiteDatabase database) {
        StringBuilder sql = new StringBuilder(256);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(TABLE_NAME + " (");
        sql.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(COLUMN_DISPLAY_NAME + " TEXT,");
        sql.append(COLUMN_NICKNAME + " TEXT,");
        sql.append(COLUMN_BARE_JID + " TEXT,");
        sql.append(COLUMN_IS_MONKEY_USER + " INTEGER DEFAULT 0,");
        sql.append(COLUMN_IS_PENDING + " INTEGER DEFAULT 1,");
        sql.append(COLUMN_ACCOUNT_ID + " INTEGER,");
        sql.append(COLUMN_PRESENCE_STATUS + " INTEGER DEFAULT 0,");
        sql.append("data1 TEXT,");
        sql.append("data2 TEXT,");
        sql.append("data3 TEXT");
        sql.append(");");

        database.execSQL(sql.toString());
    }
    
    /**
     * Returns the current account's local id; getContactIdByJid treats -1 as no account.
     */
    private long getAccountId(){
        return ProvManager.peekInstance().getGtalkLocalId();
    }

    /**
     * Update or insert, keyed by bare jid within the current account. A new row also gets
     * account_id from contact.getLocalId() and the bare jid, while an update leaves both as
     * stored. The flags are put as booleans, which the readers compare with 1. The row id is
     * written back through setRelatedId, which refreshContact later reads. When there is no
     * current account, getContactIdByJid returns -1, so this always inserts.
     */
    public long saveContact(GmailContact contact) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_NICKNAME, contact.getNickname());
        values.put(COLUMN_DISPLAY_NAME, contact.getName());
        values.put(COLUMN_PRESENCE_STATUS, contact.getPresence().getCode());
        values.put(COLUMN_IS_PENDING, contact.isPending());
        values.put(COLUMN_IS_MONKEY_USER, contact.isMonkeyUser());
        String presenceText = contact.getPresenceText();
        values.put(COLUMN_PRESENCE_TEXT, presenceText);
        long contactId = getContactIdByJid(contact.getEmail());
        if (contactId == -1) {
            values.put(COLUMN_ACCOUNT_ID, contact.getLocalId());
            values.put(COLUMN_BARE_JID, contact.getEmail());
            contactId = database.insert(TABLE_NAME, null, values);
        } 
        else {
            database.update(TABLE_NAME, values, BaseColumns._ID + "=?", new String[] { String.valueOf(contactId) });
        }
        contact.setRelatedId(contactId);
        return contactId;
    }

    /**
     * Matches the bare jid across all accounts and uses only the first row. Returns null when no
     * row exists or AllContactDao has no contact for that row id; otherwise the object from
     * AllContactDao is updated in place and returned.
     */
    public GmailContact getContactByJid(String bareJid) {
        Cursor cursor = null;
        GmailContact contact = null;
        try {
            cursor = database.query(TABLE_NAME, null, COLUMN_BARE_JID + "=?",
                    new String[] { bareJid }, null, null, null);
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                contact = AllContactDao.getInstance().getGmailContact(id);
                if (contact != null) {
                    int isPending = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PENDING));
                    contact.setPending(isPending == 1 ? true : false);

                    int presenceStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_PRESENCE_STATUS));
                    contact.setPresence(PresenceStatus2.fromCode(presenceStatus));

                    String barejid = cursor.getString(cursor.getColumnIndex(COLUMN_BARE_JID));
                    contact.setAccount(barejid);

                    String status = cursor.getString(cursor.getColumnIndex(COLUMN_PRESENCE_TEXT));
                    contact.setStatusMessage(status);

                    // The nick_name column, not display_name, feeds setNickname here and in the
                    // other readers.
                    String dispname = cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME));
                    contact.setNickname(dispname);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return contact;
    }

    /**
     * Builds fresh GmailContact entries from bare jid and display name only, sorted by display
     * name, and both boolean constructor arguments are always false. Exclusion compares the bare
     * jid against the strings that ExcludedContactsDao.getLionUsers returns.
     */
    public ArrayList getContactList(boolean filterExcludedContact) {
        ExcludedContactsDao dao = ExcludedContactsDao.getInstance();
        ArrayList excludedList = dao.getLionUsers();
        final ArrayList contactList = new ArrayList();
        Cursor cursor = null;

        try {

            cursor = database.query(TABLE_NAME, null, COLUMN_ACCOUNT_ID + "=?",
                    new String[] { String.valueOf(getAccountId()) }, null, null,
                    COLUMN_DISPLAY_NAME);
            while (cursor.moveToNext()) {

                String gmail = cursor.getString(cursor.getColumnIndex(COLUMN_BARE_JID));
                if(filterExcludedContact && excludedList.contains(gmail)){
                  continue;
                }

                String nickname = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
                // Every entry gets the current account's local id, the same value used in the
                // query filter.
                long id = ProvManager.peekInstance().getGtalkLocalId();
                GmailContact gmailContact = new GmailContact(id, gmail, nickname, false, false);
                ContactSortEntry entry = new ContactSortEntry(ContactSource.GTALK_EMAIL,
                        gmailContact, gmail, "");

                contactList.add(entry);

            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return contactList;
    }

    public void deleteContact(long id) {
        // Deletes by row id, the value saveContact returns and stores as the related id.
        database.delete(TABLE_NAME, BaseColumns._ID + "=" + id, null);
    }

    /**
     * Changes nothing when the jid has no row under the current account. On a match it writes the
     * presence code, the monkey flag as 1 or 0 and the status text, then asks AllContactDao to
     * reload that row id so its contact reflects the change.
     */
    public void updateStatus2(String bareJid, PresenceStatus2 status, String statusMessage,
            boolean isMonkeyUser) {
        Logger2.info("updateStatus(), gmail = " + bareJid + ", status = " + status
                + ", status message = " + statusMessage + ", is Mo+ user = " + isMonkeyUser);

        Cursor cursor = null;
        try {

            cursor = database.query(TABLE_NAME, null, COLUMN_BARE_JID + "=? and "
                    + COLUMN_ACCOUNT_ID + "=?", new String[] { bareJid,
                    String.valueOf(getAccountId()) }, null, null, null);
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

                final ContentValues values = new ContentValues();
                values.put("presence_status", status.getCode());
                values.put("is_monkey_user", isMonkeyUser ? 1 : 0);
                values.put("data1", statusMessage);

                int rowCount = database.update(TABLE_NAME, values, BaseColumns._ID + "=?",
                        new String[] { String.valueOf(id) });
                Logger2.debug("gtalk 联系人 status 发生变化，通知UI = " + bareJid
                        + ", updated count = " + rowCount);
                AllContactDao.getInstance().refreshGtalkContact(id);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns -1 when there is no current account or no matching row; saveContact relies on that
     * to choose insert.
     */
    public long getContactIdByJid(String bareJid) {
        Cursor cursor = null;
        long contactId = -1;

        if(getAccountId() == -1){
            return -1;
        }
        
        try{
            cursor = database.query(TABLE_NAME, null, COLUMN_BARE_JID + "=? and "
                    + COLUMN_ACCOUNT_ID + "=?", new String[] { bareJid,
                    String.valueOf(getAccountId())}, null, null, null);
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            } 

        }
        finally{
            if(cursor != null){
                cursor.close();
            }
        }

        return contactId;
    }

    /**
     * Reads by the related id set in saveContact; if that row is gone, the contact is returned
     * unchanged.
     */
    public GmailContact refreshContact(GmailContact contact) {
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null, BaseColumns._ID + "=?",
                    new String[] { String.valueOf(contact.getRelatedId()) }, null, null, null);

            if (cursor.moveToFirst()) {
                int isPending = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PENDING));
                contact.setPending(isPending == 1 ? true : false);

                int presenceStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_PRESENCE_STATUS));
                contact.setPresence(PresenceStatus2.fromCode(presenceStatus));

                String barejid = cursor.getString(cursor.getColumnIndex(COLUMN_BARE_JID));
                contact.setAccount(barejid);

                String status = cursor.getString(cursor.getColumnIndex(COLUMN_PRESENCE_TEXT));
                contact.setStatusMessage(status);

                String dispname = cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME));
                contact.setNickname(dispname);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return contact;
    }

    /**
     * Deletes the rows of every account, not just the current one.
     */
    public void deleteAllContacts() {
        database.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns false both for a missing row and for a stored 0.
     */
    public boolean isPending(long contactId) {
        Cursor cursor = null;
        boolean pending = false;
        try {
            cursor = database.query(TABLE_NAME, new String[] { COLUMN_IS_PENDING },
                    BaseColumns._ID + "=?", new String[] { String.valueOf(contactId) },
                    null, null, null);
            if (cursor.moveToFirst()) {
                int isPending = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PENDING));
                pending = isPending == 1 ? true : false;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        cursor.close();
        return pending;
    }

    /**
     * The query puts non-pending rows first, then higher presence codes, then display name.
     * Contacts that AllContactDao does not know are skipped, and the map is keyed by the contact's
     * email, so a later row with the same email replaces an earlier one.
     */
    public HashMap getContactMap() {
        final HashMap bareJidMap = new HashMap();

        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null,
                    COLUMN_ACCOUNT_ID + "=?",
                    new String[] { String.valueOf(getAccountId()) },
                    null, null,
                    COLUMN_IS_PENDING + " ASC," + COLUMN_PRESENCE_STATUS + " DESC,"
                            + COLUMN_DISPLAY_NAME);

            if (cursor == null)
                return bareJidMap;

            AllContactDao dao = AllContactDao.getInstance();
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                GmailContact contact = dao.getGmailContact(contactId);
                if (contact == null)
                    continue;

                int isPending = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PENDING));
                contact.setPending(isPending == 1 ? true : false);

                int presenceStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_PRESENCE_STATUS));
                contact.setPresence(PresenceStatus2.fromCode(presenceStatus));

                String barejid = cursor.getString(cursor.getColumnIndex(COLUMN_BARE_JID));
                contact.setAccount(barejid);

                String dispname = cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME));
                contact.setNickname(dispname);

                String status = cursor.getString(cursor.getColumnIndex(COLUMN_PRESENCE_TEXT));
                contact.setStatusMessage(status);
                
                bareJidMap.put(contact.getEmail(), contact);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return bareJidMap;
    }

    /**
     * Maps bare jid to display name for the current account, leaving out rows whose pending flag
     * is 1; any other value counts as not pending.
     */
    public HashMap getNonPendingNameMap() {
        final HashMap map = new HashMap();

        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null,
                    COLUMN_ACCOUNT_ID + "=?", new String[] { String.valueOf(getAccountId()) },
                    null, null, null);
            while (cursor.moveToNext()) {
                String barejid = cursor.getString(cursor.getColumnIndex(COLUMN_BARE_JID));
                String dispname = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
                boolean isPending = cursor.getInt(cursor
                        .getColumnIndex(COLUMN_IS_PENDING)) == 1;

                if (!isPending)
                    map.put(barejid, dispname);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return map;
    }

    /**
     * Applies to every row of every account, but only rows not already offline match, so the
     * logged count is the number that changed. Afterwards it calls AllContactDao.clearGtalkTags().
     */
    public void setAllOffline() {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_PRESENCE_STATUS, PresenceStatus2.OFFLINE.getCode());

        int count = database.update(TABLE_NAME, values,
                COLUMN_PRESENCE_STATUS + "<>" + PresenceStatus2.OFFLINE.getCode(), null);
        Logger2.info("lionUser count=" + count);
        AllContactDao.getInstance().clearGtalkTags();
    }
}
