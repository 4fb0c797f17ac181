/*
 * Upgrades an existing database in place. migrate fills received dates and account names into
 * messages and points each message thread at its newest message. It then turns favorites into a
 * data2 flag on all_contacts, sets a route type and account name on each call log, and drops the
 * favorites and inform_contacts tables. Every step reads rows through a cursor and writes them
 * back one by one, through either a compiled SQLiteStatement or db.update.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.belrino.tiger.api.CallType;

import java.util.HashMap;

public class Migration3 {

    /**
     * Runs the two message fills first. It then records, for each number_id, the message chosen by
     * the grouped max(timestamp) query and stores that message's _id in messages_threads.data1.
     * SQLite takes the bare _id column from the row holding the maximum, so messages 5 (timestamp
     * 100) and 9 (timestamp 200) under number_id 3 give the entry 3 -> 9.
     */
    private void updateThreadData(SQLiteDatabase db) {
        SQLiteStatement sqLiteStatement = null;
        fillReceivedDate(db);
        fillMessageAccountData(db);
        // Maps number_id to the _id of its newest message, with one entry per number_id.
        final HashMap<Long, Long> dataMap = new HashMap<Long, Long>();
        Cursor cursor = null;
        try {
            cursor =
                    db.query(
                            "messages",
                            new String[] {
                                    "number_id", "_id", "max ( timestamp ) "
                            },
                            null, null, "number_id", null, null);
            while (cursor.moveToNext()) {
                final long columnIndex = cursor.getLong(cursor.getColumnIndex("number_id"));
                final long msgIndex = cursor.getLong(cursor.getColumnIndex("_id"));
                dataMap.put(columnIndex, msgIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // When messages is empty, the UPDATE is never compiled.
            if (!dataMap.isEmpty()) {
                sqLiteStatement =
                        db.compileStatement("UPDATE messages_threads SET data1"
                                + " =? WHERE number_id =? ");
                // One compiled statement is reused for every thread, and each pass rebinds both
                // arguments before execute.
                for (long numberId : dataMap.keySet()) {
                    sqLiteStatement.bindLong(1, dataMap.get(numberId));
                    sqLiteStatement.bindLong(2, numberId);
                    sqLiteStatement.execute();
                }
                sqLiteStatement.clearBindings();
            }
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
        }
    }

    /**
     * Copies timestamp into received_date for each message. The IS NULL guard leaves any date
     * already present untouched, so running it again changes nothing.
     */
    private void fillReceivedDate(SQLiteDatabase db) {
        Cursor cursor = null;
        SQLiteStatement sqLiteStatement =
                db.compileStatement("UPDATE messages SET received_date= ? where "
                        + "_id = ? AND received_date IS NULL ;");
        try {
            cursor =
                    db.query("messages", new String[] {
                            "number_id",
                            "_id",
                            "timestamp"
                    }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                sqLiteStatement.bindLong(1, cursor.getLong(cursor.getColumnIndex("timestamp")));
                sqLiteStatement.bindLong(2, cursor.getLong(cursor.getColumnIndex("_id")));
                sqLiteStatement.execute();
                // Clears the bindings so that the next row starts with no values carried over.
                sqLiteStatement.clearBindings();
            }
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the owning account's name into messages.data1. The UPDATE matches on account_id, so
     * all messages of one account get the same value, and each later row with that account repeats
     * the same write. The account map is rebuilt from the accounts table on each row.
     */
    private void fillMessageAccountData(SQLiteDatabase db) {
        SQLiteStatement sqLiteStatement =
                db.compileStatement("UPDATE messages SET data1= ? where "
                        + "account_id = ?;");
        Cursor cursor = null;
        try {
            cursor =
                    db.query("messages", new String[] {
                        "data1", "account_id", "_id"
                    }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                final long accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
                // An account_id with no accounts row yields null, which is bound as NULL.
                final String accountName = getAccountNames(db).get(accountId);
                if (accountName == null) {
                    sqLiteStatement.bindNull(1);
                } else {
                    sqLiteStatement.bindString(1, accountName);
                }
                // account_id is the WHERE argument, so, for example, every message with account_id
                // 2 receives the name stored in accounts row 2.
                sqLiteStatement.bindLong(2, accountId);
                sqLiteStatement.execute();
                sqLiteStatement.clearBindings();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
        }
    }

    /**
     * Builds a map from _id to account name covering the whole accounts table. A null account
     * column maps to null, which callers treat the same way as a missing id.
     */
    private HashMap<Long, String> getAccountNames(SQLiteDatabase db) {
        final HashMap<Long, String> accountNames = new HashMap<Long, String>();
        Cursor cursor = null;
        try {
            cursor =
                    db.query("accounts", new String[] {
                            "_id", "account"
                    }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                final String account = cursor.getString(cursor.getColumnIndex("account"));
                accountNames.put(id, account);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return accountNames;
    }

    /**
     * Joins each favorite's number_id to contacted_numbers to find its contact and sets data2 = 1
     * on that all_contacts row. Grouping by favorites.number_id handles each favorite once, and
     * contact_id values of 0 or below are skipped.
     */
    private void migrateFavorites(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                            "favorites LEFT JOIN contacted_numbers ON favorites.number_id = contacted_numbers.number_id ",
                    new String[] {
                            "contact_id"
                    }, null, null, "favorites.number_id", null, null);
            while (cursor.moveToNext()) {
                final long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                if (contactId > 0) {
                    ContentValues values = new ContentValues();
                    values.put("data2", 1);
                    // contactId is a long read from the cursor, so joining it into the WHERE text
                    // gives a plain number, for example _id =42.
                    db.update("all_contacts", values, "_id =" + contactId, null);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // The table is dropped only after the loop has finished, and favorites that were not
        // copied to a contact go with it.
        String sql = " DROP TABLE IF EXISTS favorites; ";
        db.execSQL(sql);
    }

    /**
     * Sets route_type on call logs from their number. A non-empty number without '@', such as
     * 5551234, becomes XMPP_TO_NUMBER; an empty or null number, or one containing '@' such as a@b,
     * becomes XMPP_TO_XMPP. The update matches on number, so every log with the same number gets
     * the same value. A null number uses IS NULL because = ? cannot match NULL in SQL.
     */
    private void updateRouteTypes(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor =
                    db.query("calllogs", new String[] {
                            "number", "_id", "account_id"
                    }, null, null, null, null, null);
            // One ContentValues is reused for every row; put replaces route_type each time, so no
            // value from an earlier row carries over.
            ContentValues values = new ContentValues();
            while (cursor.moveToNext()) {
                final String number = cursor.getString(cursor.getColumnIndex("number"));
                if (!TextUtils.isEmpty(number) && !number.contains("@")) {
                    values.put("route_type", CallType.XMPP_TO_NUMBER.getCode());
                } else {
                    values.put("route_type", CallType.XMPP_TO_XMPP.getCode());
                }
                if (number == null) {
                    db.update("calllogs", values, "number IS NULL", null);
                } else {
                    db.update("calllogs", values, "number = ?", new String[] {
                        number
                    });
                }
            }
            values.clear();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Does the same account-name fill as fillMessageAccountData, applied to calllogs.data1 and
     * matched by account_id.
     */
    private void fillCallLogAccountData(SQLiteDatabase db) {
        SQLiteStatement sqLiteStatement =
                db.compileStatement("UPDATE calllogs SET data1= ? where "
                        + "account_id = ?;");
        Cursor cursor = null;
        try {
            cursor =
                    db.query("calllogs", new String[] {
                        "data1", "account_id", "_id"
                    }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                final long accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
                // Same null rule as for messages: an account_id missing from accounts is bound
                // as NULL.
                final String accountName = getAccountNames(db).get(accountId);
                if (accountName == null) {
                    sqLiteStatement.bindNull(1);
                } else {
                    sqLiteStatement.bindString(1, accountName);
                }
                sqLiteStatement.bindLong(2, accountId);
                sqLiteStatement.execute();
                sqLiteStatement.clearBindings();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
        }
    }

    /**
     * Runs each step once against the given database. inform_contacts is dropped at the end
     * without being read, so its rows are discarded.
     */
    public void migrate(SQLiteDatabase db) {
        updateThreadData(db);

        // Migrate favorites
        migrateFavorites(db);
        updateRouteTypes(db);
        fillCallLogAccountData(db);

        String sql = " DROP TABLE IF EXISTS " + "inform_contacts" + "; ";
        db.execSQL(sql);
    }
}
