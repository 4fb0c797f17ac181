package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.HistoryItem;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.prov.ProvManager;

import java.util.ArrayList;

/**
 * One row per remote number: data1 holds the id of the newest message of that number and
 * unread_num the count of incoming messages not read yet.
 */
public class MessageThreadDao {
    private static MessageThreadDao instance;
    private SQLiteDatabase db;

    private MessageThreadDao() {
        db = DatabaseHelper.getInstance().getWritableDatabase();
    }

    public static synchronized MessageThreadDao getInstance() {
        if (instance == null) {
            instance = new MessageThreadDao();
        }
        return instance;
    }

    static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS messages_threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "number_id INTEGER UNIQUE,"
                + "account_id INTEGER,"
                + "unread_num INTEGER DEFAULT 0,"
                + "data1 INTEGER" // id of the newest message
                + ");");
    }

    /**
     * Points the thread of the message's remote number at this message, creating the thread when
     * the number has none.
     */
    public void saveThread(ConversationInfo info) {
        if (info == null) {
            return;
        }
        Message2 message = (Message2) info;
        ContentValues values = new ContentValues();
        values.put("account_id", message.getAccountId());
        values.put("data1", message.getMessageId());
        int count = db.update("messages_threads", values, "number_id=?",
                new String[]{String.valueOf(message.getRemoteNumberId())});
        if (count == 0) {
            values.put("number_id", message.getRemoteNumberId());
            values.put("unread_num", 0);
            db.insert("messages_threads", null, values);
        }
    }

    public void deleteByNumberId(long numberId) {
        db.delete("messages_threads", "number_id=?", new String[]{String.valueOf(numberId)});
    }

    /**
     * delta 0 resets the count; any other delta is added, never going below zero.
     */
    public void updateUnReadNum(int delta, long numberId) {
        if (delta == 0) {
            db.execSQL("UPDATE messages_threads SET unread_num=0 WHERE number_id=?",
                    new Object[]{numberId});
        } else {
            db.execSQL("UPDATE messages_threads SET unread_num=MAX(0, unread_num+?) WHERE number_id=?",
                    new Object[]{delta, numberId});
        }
    }

    /**
     * Removes the threads of every number of the contact kept under either account.
     */
    public void deleteByAccountsAndContact(long accountId, long gtalkAccountId, long contactId) {
        db.delete("messages_threads", "(account_id=? or account_id=?) and number_id in ("
                        + "SELECT number_id FROM contacted_numbers WHERE contact_id=?)",
                new String[]{String.valueOf(accountId), String.valueOf(gtalkAccountId), String.valueOf(contactId)});
    }

    public void deleteAll() {
        db.delete("messages_threads", null, null);
    }

    /**
     * Threads of the current accounts, newest first. Each item carries the contact, the unread
     * count in kind, the newest body in number, its time in timestamp and startTime, its row id in
     * lastTime. Without includeHidden, threads whose contact is gone are left out.
     */
    public ArrayList getThreads(boolean includeHidden) {
        ArrayList threads = new ArrayList();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("messages_threads JOIN messages ON messages_threads.data1=messages._id");
        String[] projection = new String[]{"messages_threads.number_id AS number_id", "unread_num",
                "messages._id AS _id", "body", "content_type", "timestamp", "received_date", "is_outgoing",
                "number"};
        String selection = "messages_threads.account_id=? or messages_threads.account_id=?";
        String[] args = new String[]{String.valueOf(ProvManager.peekInstance().getAccountLocalId()),
                String.valueOf(ProvManager.peekInstance().getGtalkLocalId())};
        Cursor cursor = null;
        try {
            cursor = builder.query(db, projection, selection, args, null, null, "timestamp DESC");
            while (cursor != null && cursor.moveToNext()) {
                long numberId = cursor.getLong(cursor.getColumnIndex("number_id"));
                long contactId = ContactedNumberManager.getInstance().getContactIdByNumberId(numberId);
                HistoryItem item = new HistoryItem();
                item.contact = AllContactDao.getInstance().getContact(contactId);
                if (item.contact == null && !includeHidden) {
                    Logger2.debug("getThreads(), no contact for number id " + numberId);
                    continue;
                }
                item.kind = cursor.getInt(cursor.getColumnIndex("unread_num"));
                item.number = cursor.getString(cursor.getColumnIndex("body"));
                item.messageType = MessageType.fromCode(cursor.getInt(cursor.getColumnIndex("content_type")));
                item.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                item.startTime = cursor.getLong(cursor.getColumnIndex("received_date"));
                item.lastTime = cursor.getLong(cursor.getColumnIndex("_id"));
                item.outgoing = cursor.getInt(cursor.getColumnIndex("is_outgoing")) == 1;
                threads.add(item);
            }
            return threads;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Sum of the unread counts of the current accounts' threads.
     */
    public int getUnReadCount2() {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT SUM(unread_num) FROM messages_threads WHERE account_id=? or account_id=?",
                    new String[]{String.valueOf(ProvManager.peekInstance().getAccountLocalId()),
                            String.valueOf(ProvManager.peekInstance().getGtalkLocalId())});
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
