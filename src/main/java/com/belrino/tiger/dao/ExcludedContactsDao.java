/*
 * Singleton access to the uploadedGtalkContacts table, keyed by its gtalk column, reusing
 * BaseTable's lookups through getTableName and getKeyColumn. Unlike AbstractUserListDao, it has a
 * single implementation and does no number normalisation before a lookup.
 */
package com.belrino.tiger.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class ExcludedContactsDao extends BaseTable {
    private static ExcludedContactsDao instance;

    private ExcludedContactsDao() {
        DatabaseHelper dataBaseHelper = DatabaseHelper.getInstance();
        database = dataBaseHelper.getWritableDatabase();
    }

    public synchronized static ExcludedContactsDao getInstance() {
        if (instance == null) {
            instance = new ExcludedContactsDao();
        }
        return instance;
    }

    /**
     * IF NOT EXISTS lets this run against a database that already has the table, and lion_tag
     * falls back to 0 when an insert leaves it out.
     */
    static void createTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS uploadedGtalkContacts ("
                + "_id INTEGER PRIMARY KEY ,"
                + "name TEXT,"
                + "gtalk TEXT,"
                + "lion_tag INTEGER DEFAULT 0,"
                + "data1 TEXT,"
                + "data2 TEXT,"
                + "data3 TEXT);";
        db.execSQL(sql);
    }

    @Override
    protected String getTableName() {
        return "uploadedGtalkContacts";
    }

    @Override
    protected String getKeyColumn() {
        return "gtalk";
    }

    public HashMap getMap() {
        return getAllMap();
    }
}
