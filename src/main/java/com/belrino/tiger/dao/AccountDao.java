/*
 * Stores accounts in the accounts table. account_type 1 marks rows written by saveGtalkAccount and
 * 2 marks rows written by saveAccount. Both save methods first look the name up with
 * findAccountId. A missing name gets a new row with account_first_login 1; an existing one gets
 * its type updated and that flag cleared to 0. The row id is then written back into the account
 * object. hasAccount checks whether any type 2 row exists, and the static getIdsByType serves
 * migrations that only have a raw database.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.GtalkAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {
    private static AccountDao instance;
    /**
     * Writable database taken from DatabaseHelper once in the constructor and used by every
     * instance method.
     */
    private SQLiteDatabase database;

    private AccountDao() {
        DatabaseHelper dataBaseHelper = DatabaseHelper.getInstance();
        database = dataBaseHelper.getWritableDatabase();
    }

    /**
     * Lazy singleton, synchronized so that concurrent first calls build one instance.
     */
    public synchronized static AccountDao getInstance() {
        if (instance == null) {
            instance = new AccountDao();
        }
        return instance;
    }

    /**
     * Static so that it can run on a database passed in, as Migration5 does. Returns the _id of
     * each row with the given account_type as Long values; a type with no rows yields an empty
     * list, not null.
     */
    public static List getIdsByType(SQLiteDatabase db, int type) {
        Cursor cursor = null;
        List idList = new ArrayList();
        try {
            cursor = db.query(
                    "accounts",
                    new String[] {
                            "_id",
                    },
                    "account_type=?",
                    new String[] {
                            String.valueOf(type)
                    },
                    null, null, null);

            while (cursor.moveToNext()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                idList.add(id);
            }
            return idList;
        } finally {
            // The cursor is closed in finally, so it is released even when the query or a read
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * AUTOINCREMENT stops SQLite from reusing deleted _id values, which matters because messages
     * and calllogs rows refer to accounts by account_id.
     */
    static void createTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS accounts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account TEXT,account_type INTEGER,"
                + "account_first_login INTEGER,data1 TEXT,"
                + "data2 TEXT,data3 TEXT);";
        db.execSQL(sql);
    }

    /**
     * Matches the account name exactly. Returns -1 when no row matches; if several rows share the
     * name, the first one returned is used.
     */
    public long findAccountId(String accountName) {
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "accounts",
                    new String[] {
                        "_id"
                    },
                    "account=?",
                    new String[] {
                        accountName
                    },
                    null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            } else {
                return -1;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public void saveGtalkAccount(GtalkAccount account) {
        // The channel name is the lookup key, so saving the same name again reuses the same row.
        long localAccountId = findAccountId(account.getChannelName());
        if (localAccountId == -1) {
            ContentValues values = new ContentValues();
            values.put("account", account.getChannelName());
            values.put("account_type", 1);
            values.put("account_first_login", 1);
            // insert returns the new row id, or -1 on failure, and either value is passed to
            // setLocalId below.
            localAccountId = database.insert("accounts", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("account_type", 1);
            values.put("account_first_login", 0);
            // For an existing row, account_type is set to 1 and account_first_login to 0, so only
            // the first save of a given name records a first login.
            database.update("accounts", values,
                    "account=?",
                    new String[] {
                        account.getChannelName()
                    });
        }
        account.setLocalId(localAccountId);
    }

    /**
     * Works the same way as saveGtalkAccount, but keyed by getAccountId and writing account_type
     * 2.
     */
    public void saveAccount(Account account) {
        final String newAccountName = account.getAccountId();
        long localAccountId = findAccountId(newAccountName);
        if (localAccountId == -1) {
            ContentValues values = new ContentValues();
            values.put("account", newAccountName);
            values.put("account_type", 2);
            values.put("account_first_login", 1);
            localAccountId = database.insert("accounts", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("account_type", 2);
            values.put("account_first_login", 0);
            database.update("accounts", values,
                    "account=?",
                    new String[] {
                            newAccountName
                    });
        }
        account.setLocalId(localAccountId);
    }

    /**
     * Returns true when at least one type 2 row exists. The id it reads serves only as a found
     * flag and starts at -1.
     */
    public boolean hasAccount() {
        Cursor cursor = null;
        long accountId = -1;
        try {
            cursor = database.query(
                    "accounts",
                    new String[] {
                            "_id"
                    },
                    "account_type=?",
                    new String[] {
                            String.valueOf(2)
                    },
                    null, null, null);
            if (cursor.moveToFirst()) {
                accountId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return accountId != -1;
    }
}
