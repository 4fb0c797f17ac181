/*
 * Keeps a local copy of phone contacts in local_contacts, keyed by the id the contact reports from
 * getRelatedId. saveContact writes one contact as an upsert: it looks up that id and updates the
 * row if it exists, otherwise it inserts the row with the id set explicitly. deleteByIds removes
 * rows in bulk with a single IN clause. The singleton holds one writable handle from
 * DatabaseHelper.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.belrino.tiger.contacts.PhoneContact;

import java.util.Iterator;
import java.util.List;

public class LocalContactStore {
    private static LocalContactStore instance;

    private SQLiteDatabase database;
    private LocalContactStore() {
        this.database =   DatabaseHelper.getInstance().getWritableDatabase();
    }

    public static LocalContactStore getInstance() {
        if (instance == null) {
            instance = new LocalContactStore();
        }

        return instance;
    }

    static void createTable(SQLiteDatabase database) {
        // _id is a plain INTEGER PRIMARY KEY, and rows get their id from the caller in saveContact
        // instead of from SQLite.
        String sql = "CREATE TABLE IF NOT EXISTS local_contacts (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                "display_name TEXT," +
                "lookup_uri TEXT," +
                "has_phone_number INTEGER," +
                "photo_id INTEGER," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT" +
                ");";
        database.execSQL(sql);
    }

    public void saveContact(PhoneContact contact) {
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        try {
            String displayName = contact.getName();
            long contactId = contact.getRelatedId();
            // The column names follow Android contact naming but hold other fields: photo_id gets
            // the raw contact id, has_phone_number gets the primary flag as 1 or 0, lookup_uri
            // gets the label, and data1 gets the phonetic name. A null name is stored as "No
            // Name".
            values.put("display_name", displayName == null ? "No Name" : displayName);
            values.put("photo_id", contact.getRawContactId());
            int primary = contact.isPrimary() ? 1 : 0;
            values.put("has_phone_number", primary);
            values.put("lookup_uri", contact.getLabel());
            values.put("data1", contact.getPhoneticName());
            
            cursor = database.query(
                    "local_contacts",
                    null,
                    BaseColumns._ID + "=? ",
                    new String[]{String.valueOf(contactId)},
                    null,
                    null,
                    null);
            // The update leaves _id out of values, so the key never changes; only the insert
            // branch adds it.
            if (cursor.moveToFirst()) {
                database.update("local_contacts", values, BaseColumns._ID + "=? ", new String[]{String.valueOf(contactId)});
            } else {
                values.put(BaseColumns._ID, contactId);
                database.insert("local_contacts", null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteByIds(List<Long> ids) {
        // Builds "_id IN ('a','b',...)" from the given ids
        String whereClause = BaseColumns._ID + " IN (";
        Iterator<Long> iterator = ids.iterator();
        // The first id is written without a leading comma, so ids [3, 7] give "'3','7'", and an
        // empty list leaves the parentheses empty.
        if (iterator.hasNext()) {
            whereClause += "'";
            whereClause += iterator.next();
            whereClause += "'";
        }
        while (iterator.hasNext()) {
            whereClause += "," + "'" + iterator.next() + "'";
        }
        whereClause += ")";

        // The values are written into the clause itself, so no selection arguments are passed.
        database.delete("local_contacts", whereClause, null);
    }
}
