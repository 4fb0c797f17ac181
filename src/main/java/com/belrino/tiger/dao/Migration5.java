/*
 * Sets messages.xmpp_type from the owning account's type. Messages of type 2 accounts get
 * SIP_TO_SIP. Messages of type 1 accounts are split by their number: one containing '@' gets
 * XMPP_TO_XMPP, and anything else gets XMPP_TO_NUMBER. Account ids come from
 * AccountDao.getIdsByType, and each group is written with one UPDATE whose WHERE clause is an IN
 * list from buildInClause. Empty groups are skipped, because they would produce IN ().
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Migration5 {

    /**
     * Quotes each id and joins them with commas. For example, ids 3 and 7 on account_id give
     * account_id IN ('3','7').
     */
    private String buildInClause(List ids, String columnName) {
        String where = columnName + " IN (";
        Iterator idIterator = ids.iterator();
        if (idIterator.hasNext()) {
            where += "'";
            where += idIterator.next();
            where += "'";
        }
        while (idIterator.hasNext()) {
            where += ",";
            where += "'";
            where += idIterator.next();
            where += "'";
        }
        where += ")";
        return where;
    }

    /**
     * Writes the route type's code into xmpp_type for every message matched by the IN clause on
     * the given column.
     */
    private void updateRouteType(SQLiteDatabase db, List ids, CallType routeType, String columnName) {
        String where = buildInClause(ids, columnName);
        ContentValues contentValues = new ContentValues();
        contentValues.put("xmpp_type", routeType.getCode());
        db.update("messages", contentValues, where, null);
    }


    private void updateMessageRouteType(SQLiteDatabase db) {
        Logger2.log("updateMessageRouteType");

        List sipAccountIds = AccountDao.getIdsByType(db, 2);
        if (!sipAccountIds.isEmpty()) {
            updateRouteType(db, sipAccountIds, CallType.SIP_TO_SIP, "account_id");
        }

        List gtalkAccountIds = AccountDao.getIdsByType(db, 1);
        if (!gtalkAccountIds.isEmpty()) {
            // The same IN clause selects the messages of type 1 accounts so that they can be split
            // by number.
            final String where = buildInClause(gtalkAccountIds, "account_id");
            List xmppIds = new ArrayList();
            List numberIds = new ArrayList();
            Cursor cursor = null;
            try {
                cursor =
                        db.query(
                                "messages",
                                new String[] {
                                        "_id", "number"
                                }, where, null, null, null, null);
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    final String number = cursor.getString(cursor.getColumnIndex("number"));
                    // For example, a number such as a@b goes to xmppIds, and 5551234 goes to
                    // numberIds.
                    if (number.contains("@")) {
                        xmppIds.add(id);
                    } else {
                        numberIds.add(id);
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            if (!xmppIds.isEmpty()) {
                updateRouteType(db, xmppIds, CallType.XMPP_TO_XMPP, "_id");
            }
            if (!numberIds.isEmpty()) {
                updateRouteType(db, numberIds, CallType.XMPP_TO_NUMBER, "_id");
            }
        }
    }

    public void migrate(SQLiteDatabase db) {
        updateMessageRouteType(db);
    }
}
