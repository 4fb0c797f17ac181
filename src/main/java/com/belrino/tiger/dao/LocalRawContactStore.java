/*
 * Tracks raw contact rows in local_raw_contacts as RawContact objects, each with a version and the
 * local contact it belongs to. loadAll returns the stored rows keyed by id. insertRawContacts and
 * updateRawContacts each write a batch inside one transaction, reusing one compiled statement per
 * row. The three delete methods remove rows by raw id or by owning local contact id. A batch
 * commits only after every row succeeds; an exception skips setTransactionSuccessful, so
 * endTransaction rolls the whole batch back.
 */
package com.belrino.tiger.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalRawContactStore {
    private static LocalRawContactStore instance;

    private SQLiteDatabase database;
    public static LocalRawContactStore getInstance() {
        if (instance == null) {
            instance = new LocalRawContactStore();
        }

        return instance;
    }
    public LocalRawContactStore() {
        database =   DatabaseHelper.getInstance().getReadableDatabase();

    }

    static void createTable(SQLiteDatabase database) {
        String sql = "CREATE TABLE IF NOT EXISTS local_raw_contacts (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                "raw_version INTEGER," +
                "local_contact_id INTEGER," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT" +
                ");";
        database.execSQL(sql);
    }

    public void insertRawContacts(List<RawContact> rawContacts) {
        database.beginTransaction();
        // INSERT OR REPLACE overwrites an existing row with the same _id, so inserting id 12 twice
        // keeps only the later version and local_contact_id.
        String sql = "INSERT OR REPLACE INTO local_raw_contacts(" + BaseColumns._ID + ",raw_version,local_contact_id) VALUES (?, ?, ?)";
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            for (RawContact rawContact : rawContacts) {
                // id is a Long that is unboxed here, so a null id throws and the batch is rolled
                // back.
                statement.bindLong(1, rawContact.id);
                statement.bindLong(2, rawContact.rawVersion);
                statement.bindLong(3, rawContact.localContactId);
                statement.executeInsert();

                // Clearing the bindings stops any value from the previous row carrying into the
                // next.
                statement.clearBindings();
            }

            database.setTransactionSuccessful();
        } finally {
            if (statement != null) {
                statement.close();
            }
            database.endTransaction();
        }
    }

    public void deleteByIds(Set<Long> idsToDelete) {
        // Builds "_id IN ('a','b',...)" with the first id written without a leading comma, so the
        // set {4, 9} gives "_id IN ('4','9')" in the set's iteration order.
        String whereClause = BaseColumns._ID + " IN (";
        Iterator<Long> iterator = idsToDelete.iterator();
        if (iterator.hasNext()) {
            whereClause += "'";
            whereClause += iterator.next();
            whereClause += "'";
        }
        while (iterator.hasNext()) {
            whereClause += "," + "'" + iterator.next() + "'";
        }
        whereClause += ")";

        database.delete("local_raw_contacts", whereClause, null);
    }

    public Map<Long, RawContact> loadAll() {
        Map<Long, RawContact> map = new HashMap<Long, RawContact>();
        Cursor cursor = null;

        try {
            cursor = database.query(
                    "local_raw_contacts",
                    new String[] {BaseColumns._ID, "raw_version", "local_contact_id"},
                    null,
                    null,
                    null,
                    null,
                    BaseColumns._ID);
            // Each row becomes one RawContact stored under its _id, so a caller can match incoming
            // raw contacts by id.
            while (cursor.moveToNext()) {
                RawContact rawContact = new RawContact();
                rawContact.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                rawContact.rawVersion = cursor.getInt(cursor.getColumnIndex("raw_version"));
                rawContact.localContactId = cursor.getLong(cursor.getColumnIndex("local_contact_id"));
                map.put(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)), rawContact);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    public void updateRawContacts(List<RawContact> rawContacts) {
        database.beginTransaction();
        // The placeholders run local_contact_id, raw_version, then _id in the WHERE clause, and
        // the binds below follow that order; an id with no stored row changes nothing.
        String sql = "UPDATE local_raw_contacts SET " + "local_contact_id =? ,raw_version =? WHERE " + BaseColumns._ID + " =? ";
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            for (RawContact rawContact : rawContacts) {
                statement.bindLong(1, rawContact.localContactId);
                statement.bindLong(2, rawContact.rawVersion);
                statement.bindLong(3, rawContact.id);
                statement.executeInsert();

                statement.clearBindings();
            }

            database.setTransactionSuccessful();
        } finally {
            if (statement != null) {
                statement.close();
            }
            database.endTransaction();
        }
    }

    public void deleteByLocalContactIds(List<Long> idsToDelete) {
        // Builds the list the same way as deleteByIds but matches local_contact_id, so deleting
        // local contact 5 removes every raw row whose local_contact_id is 5.
        String whereClause = "local_contact_id" + " IN (";
        Iterator<Long> iterator = idsToDelete.iterator();
        if (iterator.hasNext()) {
            whereClause += "'";
            whereClause += iterator.next();
            whereClause += "'";
        }
        while (iterator.hasNext()) {
            whereClause += "," + "'" + iterator.next() + "'";
        }
        whereClause += ")";

        database.delete("local_raw_contacts", whereClause, null);
    }
}
