/*
 * Stores chat messages in the SQLite messages table and keeps the per-number conversation threads
 * in MessageThreadDao in step with every insert, delete and read-state change. One lazily created
 * instance holds the writable database, the listener list and the thread DAO. Each public write
 * changes the table first, then refreshes thread data, then tells the registered MessageListener
 * objects. The is_read column moves through three values: 0 unread, 2 read locally with a receipt
 * still owed, and 1 read with no receipt pending. getPendingReceipts and the mark methods move
 * rows between these values. Rows become Message2 objects again through cursorToMessage, which
 * picks the SIP or chat phone type from the stored account id.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.HistoryItem;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.MessageListener;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.audio.AudioMessage;
import com.belrino.tiger.audio.ImageContent;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.StickerMessage;
import com.belrino.tiger.audio.TextMessage;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.CallLogListenerList;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStore {
    /**
     * Lazily created shared instance; getInstance is the only place that assigns it.
     */
    private static MessageStore db2;
    /**
     * Writable database from DatabaseHelper, opened once in the constructor and used by every
     * query here without reopening.
     */
    SQLiteDatabase db;
    /**
     * Receivers of status, content, load and sync callbacks; the notify methods iterate it while
     * holding this instance's lock.
     */
    private CallLogListenerList listeners;

    /**
     * Thread summary DAO that is updated after inserts, deletes and read changes so conversation
     * lists match the messages table.
     */
    private MessageThreadDao conversationManager;

    /**
     * Synchronized so two threads calling at once cannot each build a store and open the database
     * twice.
     */
    public static synchronized MessageStore getInstance() {
        if (db2 == null) {
            db2 = new MessageStore();
        }
        return db2;
    }

    private MessageStore() {
        db = DatabaseHelper.getInstance().getWritableDatabase();
        listeners = new CallLogListenerList();
        conversationManager = MessageThreadDao.getInstance();
    }

    /**
     * Passes the state exactly as the caller gave it, so listeners may see a value that
     * sanitizeState rewrote to FAIL in the row.
     */
    private synchronized void notifyStateChanged(long msgId, MessageStatus state) {
        for (MessageListener item : (Iterable<MessageListener>) listeners) {
            if (item != null) {
                item.onMessageStatusChanged(msgId, state);
            }
        }
    }

    private synchronized void notifyContentChanged(long msgId, com.belrino.tiger.api.Message2 content) {
        for (MessageListener item : (Iterable<MessageListener>) listeners) {
            if (item != null) {
                item.onMessageUpdated(msgId, content);
            }
        }
    }

    /**
     * True when any row's data2 equals the receipt id. A null or empty cursor counts as absent,
     * and the cursor is closed on every path.
     */
    private boolean isReceiptExists(String receiptId) {
        Cursor cursor = null;
        try {
            cursor = db.query("messages", null, "data2=?", new String[]{receiptId},
                    null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }

            return true;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Stops at the first listener whose shouldSync returns true, so listeners after it in the list
     * are not asked for this message.
     */
    private synchronized void dispatchNewMessage(ConversationInfo message) {
        for (MessageListener item : (Iterable<MessageListener>) listeners) {
            if (item != null) {
                if (item.shouldSync(message)) {
                    return;
                }
            }
        }
    }

    /**
     * The list holds the _id values of rows that markSentMessagesRead has just set to read.
     */
    private synchronized void notifyReadMessages(ArrayList list) {
        for (MessageListener item : (Iterable<MessageListener>) listeners) {
            if (item != null) {
                item.onMessagesLoaded(list);
            }
        }
    }

    /**
     * Called after a delete; each listener receives the deleted message through onSyncFinished.
     */
    private synchronized void notifyMessageDeleted(ConversationInfo message) {
        for (MessageListener item : (Iterable<MessageListener>) listeners) {
            if (item != null) {
                item.onSyncFinished(message);
            }
        }
    }

    /**
     * Deletes one row by _id, then reloads the newest remaining row for the same remote number so
     * the thread shows its new last message. The message must be a Message2, because the number id
     * is read through a cast. The return value is the count of deleted rows, normally 0 or 1.
     */
    public int deleteMessage(ConversationInfo message) {
        int count = db.delete("messages", "_id=?", new String[]{String.valueOf(message.getMessageId())});
        Cursor cursor = null;
        try {
            cursor = db.query("messages", null, "number_id=?",
                    new String[]{String.valueOf(((Message2) message).getRemoteNumberId())}, null, null,
                    "timestamp DESC");
            // No messages left for this number, so the whole thread entry goes; otherwise the
            // first row of the timestamp-descending result becomes the thread's latest message.
            if (cursor == null || cursor.getCount() == 0) {
                conversationManager.deleteByNumberId(((Message2) message).getRemoteNumberId());
            } else {
                cursor.moveToFirst();
                conversationManager.saveThread(cursorToMessage(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Listeners are told even when the delete removed no row.
        notifyMessageDeleted(message);
        return count;
    }

    /**
     * Builds one row from the message, writes it, stamps the new _id back onto the message, then
     * updates the thread and notifies listeners. Body holds content.toString(), which
     * cursorToMessage parses back by content type. Returns -1 without writing anything when an
     * incoming SIP-to-SIP message repeats a receipt id already stored.
     */
    public long insertMessage(Message2 message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_id", message.getAccountId());
        contentValues.put("number_id", message.getRemoteNumberId());
        contentValues.put("timestamp", message.getCreateTime());
        contentValues.put("is_outgoing", message.isOutgoing() ? 1 : 0);
        contentValues.put("is_read", message.isRead() ? 1 : 0);
        contentValues.put("body", message.getContent().toString());
        contentValues.put("content_type", message.getContent().getType().getCode());
        contentValues.put("content_type_str", message.getContent().getType().name());
        // Any state outside the six accepted ones is stored as FAIL.
        contentValues.put("state", sanitizeState(message.getState()).getCode());
        // data1 is the local party and number the remote one, matching the column notes in
        // createTable.
        contentValues.put("data1", message.getPeer());
        contentValues.put("number", message.getRecipient());
        contentValues.put("xmpp_type", message.getProtocol().getCode());
        contentValues.put("received_date", message.getReceivedTime());

        // Only SIP-to-SIP rows keep a receipt id in data2; other protocols leave it null, and the
        // read-marking methods branch on that.
        if (CallType.SIP_TO_SIP == message.getProtocol()) {
            Logger2.log("insert(), put receipt id to db, receipt id = " + message.getUuid());
            // Drops a duplicate delivery: an incoming message whose uuid is non-empty and already
            // present in data2 is skipped. Outgoing messages are stored without this check.
            if (!message.isOutgoing()
                    && !TextUtils.isEmpty(message.getUuid())
                    && isReceiptExists(message.getUuid())) {
                return -1L;
            }

            contentValues.put("data2", message.getUuid());
        }

        long msgId = db.insert("messages", null, contentValues);
        message.setMessageId(msgId);
        conversationManager.saveThread(message);
        // Only incoming messages touch the thread's unread counter, here by calling
        // updateUnReadNum with 1.
        if (!message.isOutgoing()) {
            conversationManager.updateUnReadNum(1, message.getRemoteNumberId());
        }

        dispatchNewMessage(message);

        return msgId;
    }

    /**
     * Package-private schema hook that takes the database as an argument. IF NOT EXISTS turns
     * repeated calls into no-ops and leaves existing data untouched.
     */
    static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "number_id INTEGER,"
                + "timestamp INTEGER,"
                + "body TEXT,"
                + "is_outgoing INTEGER,"
                + "is_read INTEGER DEFAULT 0,"
                + "state INTEGER," // message state
                + "account_id INTEGER," // account id
                + "content_type INTEGER DEFAULT 0,"
                + "content_type_str TEXT,"
                + "xmpp_type INTEGER DEFAULT 0,"
                + "received_date INTEGER,"
                + "number TEXT," // the remote party
                + "data1 TEXT," // the local party
                + "data2 TEXT," // receipt id
                + "data3 TEXT"
                + ");");
    }

    /**
     * Keeps SENDING, FAIL, SUCCESS, RECEIVING, DOWNLOADING and FAIL_STORAGE_PROBLEM unchanged and
     * maps every other state to FAIL. Used before each write to the state column.
     */
    private MessageStatus sanitizeState(MessageStatus state) {
        switch (state) {
            case SENDING:
            case FAIL:
            case SUCCESS:
            case RECEIVING:
            case DOWNLOADING:
            case FAIL_STORAGE_PROBLEM:
                break;
            default:
                state = MessageStatus.FAIL;
                break;
        }

        return state;
    }

    /**
     * Rebuilds a message from a row. number is the remote party and data1 the local one, so sender
     * and receiver swap with direction. Returns null for an unknown content type, a body that is
     * not valid JSON or an account id that is neither the SIP nor the chat account.
     */
    private ConversationInfo cursorToMessage(Cursor cursor) {
        // Stored as 1 or 0 by insertMessage; any value other than 1 is read as incoming.
        boolean isOutgoing = cursor.getInt(cursor.getColumnIndex("is_outgoing")) == 1;
        String sender = null;
        String receiver = null;
        if (isOutgoing) {
            sender = cursor.getString(cursor.getColumnIndex("data1"));
            receiver = cursor.getString(cursor.getColumnIndex("number"));
        } else {
            sender = cursor.getString(cursor.getColumnIndex("number"));
            receiver = cursor.getString(cursor.getColumnIndex("data1"));
        }
        Message2 message = null;
        String body = cursor.getString(cursor.getColumnIndex("body"));
        com.belrino.tiger.api.Message2 content = null;
        MessageType contentType = MessageType.fromCode(cursor.getInt(cursor.getColumnIndex("content_type")));
        MessageStatus messageState = MessageStatus.fromCode(cursor.getInt(cursor.getColumnIndex("state")));
        long accountId = cursor.getLong(cursor.getColumnIndex("account_id"));

        try {
            switch (contentType) {
                case TEXT:
                    content = new TextMessage(body);
                    break;
                case AUDIO:
                    content = new AudioMessage(new JSONObject(body));
                    break;
                case IMAGE:
                    content = new ImageContent(new JSONObject(body));
                    break;
                case STICKER:
                    content = new StickerMessage(new JSONObject(body));
                    break;
                default:
                    Logger2.log("composedMessage(), unknown content type");
                    return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.log("composedMessage(), JSONException happens when create jsonContent");
            return null;
        }

        // The SIP account also gets its receipt id from data2; chat-account messages carry no
        // uuid.
        CallType protocol = CallType.fromCode(cursor.getInt(cursor.getColumnIndex("xmpp_type")));
        if (accountId == ProvManager.peekInstance().getAccountLocalId()) {
            message = new Message2(PhoneType.SIP_PHONE, protocol, sender, receiver, content, isOutgoing, messageState);
            message.setUuid(cursor.getString(cursor.getColumnIndex("data2")));
        } else if (accountId == ProvManager.peekInstance().getGtalkLocalId()) {
            message = new Message2(PhoneType.XMPP_PHONE, protocol, sender, receiver, content, isOutgoing, messageState);
        }
        if (message == null) {
            Logger2.log("composedMessage(), unknown account id");
            return null;
        }

        // These fields come straight from their columns after the constructor, so the rebuilt
        // message carries the row's identity and times.
        message.setMessageId(cursor.getLong(cursor.getColumnIndex("_id")));
        message.setCreateTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
        message.setAccountId(accountId);
        message.setRemoteNumberId(cursor.getLong(cursor.getColumnIndex("number_id")));
        message.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) != 0);
        message.setReceivedTime(cursor.getLong(cursor.getColumnIndex("received_date")));

        if (MessageType.UNKNOWN == contentType) {
            message.setContentTypeString(cursor.getString(cursor.getColumnIndex("content_type_str")));
        }

        return message;
    }

    /**
     * Returns up to limit messages for one contact from either account, newest first, older than
     * timestamp. Passing 0 or less for both returns every message for the contact. Paging works by
     * passing the oldest timestamp of the previous page, because the comparison is strict. Entries
     * can be null when cursorToMessage rejects a row.
     */
    public ArrayList getContactMessages(long contactId, int limit, long timestamp) {
        ArrayList messages = new ArrayList();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if (timestamp <= 0) {
            timestamp = Long.MAX_VALUE;
        }
        if (limit <= 0) {
            limit = Integer.MAX_VALUE;
        }

        // The join maps each message's number_id to contact ids, which lets the filter select by
        // contact instead of by number.
        builder.setTables("messages LEFT JOIN contacted_numbers ON messages.number_id=contacted_numbers.number_id");
        // Aliases keep the column names cursorToMessage looks up, since data1, data2 and number_id
        // are qualified in the join.
        String[] projectionIn = new String[]{"messages.data1 AS data1",
                "messages.number_id AS number_id", "messages.data2 AS data2", "account_id", "is_outgoing",
                "timestamp", "is_read", "body", "content_type", "content_type_str",
                "xmpp_type", "_id", "state", "number", "received_date"};
        String whereClause = "(messages.account_id=? or messages.account_id=?) and contacted_numbers.contact_id=? and timestamp < ?";
        String[] selectionArgs = new String[]{String.valueOf(ProvManager.peekInstance().getAccountLocalId()),
                String.valueOf(ProvManager.peekInstance().getGtalkLocalId()), String.valueOf(contactId), String.valueOf(timestamp)};
        String sortOrder = "timestamp DESC";
        String limitStr = String.valueOf(limit);
        Cursor cursor = null;
        try {
            cursor = builder.query(db, projectionIn, whereClause,
                    selectionArgs, null, null, sortOrder, limitStr);
            if (cursor == null) {
                return messages;
            }
            while (cursor.moveToNext()) {
                ConversationInfo message = cursorToMessage(cursor);
                messages.add(message);
            }

            return messages;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Finds text messages from either account whose body contains the given text anywhere. Each
     * hit becomes a HistoryItem, newest first. Non-text content is excluded through the
     * content_type filter.
     */
    public ArrayList searchTextMessages(String text) {
        ArrayList types = new ArrayList();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("messages LEFT JOIN contacted_numbers ON messages.number_id=contacted_numbers.number_id");
        Cursor cursor = null;
        String[] projection = new String[]{"messages.number_id AS number_id", "account_id",
                "timestamp", "body", "content_type", "_id", "received_date", "contacted_numbers.contact_id AS contact_id"};
        String selection = "(messages.account_id=? or messages.account_id=?) and content_type=? and body like ? ";
        String[] selectionArgs = new String[]{String.valueOf(ProvManager.peekInstance().getAccountLocalId()),
                String.valueOf(ProvManager.peekInstance().getGtalkLocalId()), String.valueOf(MessageType.TEXT.getCode()),
                "%" + text + "%"};
        try {
            cursor = queryBuilder.query(db,
                    projection, selection, selectionArgs, null, null, "timestamp DESC");
            AllContactDao allContactDao = AllContactDao.getInstance();
            // Caches contacts by contact id, so each contact is fetched from AllContactDao once
            // per search even when it matches many messages.
            HashMap hashMap = new HashMap();
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                HistoryItem item = new HistoryItem();
                item.contact = (IContactBase) hashMap.get(contactId);
                if (item.contact == null) {
                    item.contact = allContactDao.getContact(contactId);
                    hashMap.put(contactId, item.contact);
                }
                item.kind = 0;
                item.number = cursor.getString(cursor.getColumnIndex("body"));
                item.messageType = MessageType.fromCode(cursor.getInt(cursor.getColumnIndex("content_type")));
                item.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                item.startTime = cursor.getLong(cursor.getColumnIndex("received_date"));
                // The message row id is copied into lastTime, and received_date into startTime.
                item.lastTime = cursor.getLong(cursor.getColumnIndex("_id"));
                types.add(item);
            }

            return types;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the thread entries for both accounts at once. The message rows are handed to
     * DeleteContactMessagesTask on a newly started thread, so this call returns before that task
     * finishes.
     */
    public void deleteConversation(long messageId) {
        conversationManager.deleteByAccountsAndContact(ProvManager.peekInstance().getAccountLocalId(), ProvManager.peekInstance().getGtalkLocalId(), messageId);
        new Thread(new DeleteContactMessagesTask(MessageStore.this, messageId)).start();
    }

    /**
     * Negative ids are ignored and no listener is called; otherwise the row gets the sanitized
     * state code.
     */
    public void updateMessageState(long msgId, MessageStatus state) {
        if (msgId >= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("state", sanitizeState(state).getCode());
            db.update("messages", contentValues, "_id=?", new String[]{String.valueOf(msgId)});
            notifyStateChanged(msgId, state);
        }
    }

    /**
     * Replaces the stored body with content.toString(), the same form insertMessage writes, then
     * notifies listeners. Negative ids are ignored.
     */
    public void updateMessageContent(long msgId, com.belrino.tiger.api.Message2 content) {
        if (msgId >= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("body", content.toString());
            db.update("messages", contentValues, "_id=?", new String[]{String.valueOf(msgId)});
            notifyContentChanged(msgId, content);
        }
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets is_read to 1 on every row whose data2 matches one of the receipt ids. Only when at
     * least one row changed does it reread the matching _ids and pass them to listeners.
     */
    public void markSentMessagesRead(ArrayList receiptIdList) {
        Logger2.log("setSentMessageRead(), uu id = " + receiptIdList.toString());
        String where = "data2 IN (";
        String[] whereArgs = new String[receiptIdList.size()];
        int i = 0;
        // Builds one placeholder per id, so three ids give "data2 IN (?,?,?)", with the ids bound
        // in the same order.
        while (i < receiptIdList.size()) {
            if (i != 0) {
                where = new StringBuilder(String.valueOf(where)).append(",").toString();
            }

            where = new StringBuilder(String.valueOf(where)).append("?").toString();
            whereArgs[i] = String.valueOf((String) receiptIdList.get(i));
            ++i;
        }
        where = new StringBuilder(String.valueOf(where)).append(")").toString();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_read", 1);
        if (db.update("messages", contentValues, where, whereArgs) > 0) {
            ArrayList ids = new ArrayList();
            Cursor cursor = null;
            try {
                // Same clause and arguments as the update, so this collects exactly the rows that
                // match the receipt ids.
                cursor = db.query("messages", new String[]{"_id"}, where, whereArgs, null, null, null);
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            notifyReadMessages(ids);
        }
    }

    /**
     * Reports whether a message with the same direction, parties and body is already stored in a
     * comparable minute. The first argument is treated as the local side for outgoing messages and
     * the remote side for incoming ones. After the query, matching depends on the row's account. A
     * SIP account row matches SIP types, and a chat row matches XMPP types according to its remote
     * address.
     */
    public boolean messageExists(String number, String otherNumber,
                String body, boolean isOutgoing, CallType messageType, long timestamp) {
        long accountId;
        String numberArg;
        String data1Arg;
        Cursor query = null;
        // Swaps the arguments into table terms, so number always gets the remote party and data1
        // the local one.
        if (isOutgoing) {
            numberArg = otherNumber;
            data1Arg = number;
        } else {
            numberArg = number;
            data1Arg = otherNumber;
        }
        try {
            query = db.query("messages", null, "is_outgoing=? and number=? and data1=? and body=?",
                    new String[]{isOutgoing ? "1" : "0", numberArg, data1Arg, body},
                    null, null, null);
            if (query == null) {
                return false;
            }
            // Rows from accounts other than the SIP and chat ones never match. Timestamps are
            // compared only after both pass through PhoneNumberUtils.floorToMinute.
            while (query.moveToNext()) {
                accountId = query.getLong(query.getColumnIndex("account_id"));
                if (accountId == ProvManager.peekInstance().getAccountLocalId()) {
                    if (CallType.SIP_TO_NUMBER == messageType || CallType.SIP_TO_SIP == messageType) {
                        if (PhoneNumberUtils.floorToMinute(timestamp) == PhoneNumberUtils.floorToMinute(query.getLong(query.getColumnIndex("received_date")))) {
                            return true;
                        }
                    }
                } else if (accountId == ProvManager.peekInstance().getGtalkLocalId() && ((CallType.XMPP_TO_NUMBER == messageType &&
                        !query.getString(query.getColumnIndex("number")).contains("@") &&
                        PhoneNumberUtils.floorToMinute(timestamp) == PhoneNumberUtils.floorToMinute(query.getLong(query.getColumnIndex("received_date")))) ||
                        (CallType.XMPP_TO_XMPP == messageType && query.getString(query.getColumnIndex("number")).contains("@") &&
                                PhoneNumberUtils.floorToMinute(timestamp) == PhoneNumberUtils.floorToMinute(query.getLong(query.getColumnIndex("received_date")))))) {
                    return true;
                }
            }
            return false;
        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }
    }

    /**
     * Clears every row of the table and returns the count deleted; thread entries are left as they
     * are.
     */
    public int deleteAllMessages() {
        return db.delete("messages", null, null);
    }

    /**
     * Marks a contact's unread incoming messages as read, limited to successfully received
     * non-audio ones from either account. Rows with a receipt id get 2 so a receipt is still owed,
     * and rows without one get 1. Afterwards each of the contact's number ids gets updateUnReadNum
     * with 0.
     */
    public void markContactMessagesRead(long contactId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_read", 2); // 2 means "read in apk" and 1 means "received msg sent"
        String where = "state=" + MessageStatus.SUCCESS.getCode() +
                " and content_type<>" + MessageType.AUDIO.getCode() + " and is_outgoing=0 and is_read=? and"
                + " (account_id=? or account_id=?) and messages.number_id in ( "
                + "SELECT contacted_numbers.number_id FROM contacted_numbers WHERE contacted_numbers.contact_id=?)";
        // The first update handles rows with a receipt id. Its rows leave is_read=0, so the second
        // update, also filtered on is_read=0, cannot touch them again.
        String scopedWherePending = "data2 NOT NULL and " + where;
        String[] selectionArgs = new String[]{String.valueOf(0), String.valueOf(ProvManager.peekInstance().getAccountLocalId()),
                String.valueOf(ProvManager.peekInstance().getGtalkLocalId()), String.valueOf(contactId)};
        db.update("messages", contentValues, scopedWherePending, selectionArgs);
        contentValues.put("is_read", 1); // means we don't need to send the receipt
        String scopedWhereNoPending = "data2 IS NULL and " + where;
        db.update("messages", contentValues, scopedWhereNoPending, selectionArgs);
        ArrayList<Long> ids = (ArrayList<Long>) ContactedNumberManager.getInstance().getNumberIdsByContact(contactId);
        for (Long longValue : ids) {
            MessageThreadDao.getInstance().updateUnReadNum(0, longValue.longValue());
        }
    }

    /**
     * Sets is_read to 1 on the rows for these receipt ids, which removes them from
     * getPendingReceipts. An empty list does nothing; listeners are not notified here.
     */
    public void markReceiptsSent(ArrayList receiptIdList) {
        Logger2.log("setMessageReceiptSent()");
        if (!receiptIdList.isEmpty()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", 1);
            String where = "data2 IN (";
            String[] whereArgs = new String[receiptIdList.size()];
            int i = 0;
            while (i < receiptIdList.size()) {
                if (i != 0) {
                    where = new StringBuilder(String.valueOf(where)).append(",").toString();
                }

                where = new StringBuilder(String.valueOf(where)).append("?").toString();
                whereArgs[i] = String.valueOf((String) receiptIdList.get(i));
                ++i;
            }

            where = new StringBuilder(String.valueOf(where)).append(")").toString();
            Logger2.log("setMessageReceiptSent(), where = " + where);
            db.update("messages", contentValues, where, whereArgs);
        }
    }

    /**
     * Rereads the row by id and acts only when it is still unread (0). A row with no receipt id
     * becomes 1, and one with a receipt id becomes 2. The thread counter gets -1 only if the
     * update actually changed a row, so repeated calls adjust it once. A missing row returns
     * quietly.
     */
    public void markReceivedMessageRead(ConversationInfo message) {
        Logger2.log("setReceivedMessageRead(), message = " + message);
        Cursor cursor = null;
        try {
            cursor = db.query("messages", null, "_id=?", new String[]{String.valueOf(message.getMessageId())}, null, null, null);
            if (!cursor.moveToFirst()) {
                return;
            }
            if (cursor.getInt(cursor.getColumnIndex("is_read")) == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_read",
                        cursor.getString(cursor.getColumnIndex("data2")) == null ? 1 : 2);
                int count = db.update("messages", contentValues, "_id=?", new String[]{String.valueOf(message.getMessageId())});
                long numberId = cursor.getLong(cursor.getColumnIndex("number_id"));
                if (count > 0) {
                    MessageThreadDao.getInstance().updateUnReadNum(-1, numberId);
                }
            } else {
                Logger2.log("setReceivedMessageRead(), message already read, do nothing");
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when no row has this id or when cursorToMessage rejects the row.
     */
    public ConversationInfo getMessage(long _id) {
        Cursor cursor = null;
        ConversationInfo message = null;
        try {
            cursor = db.query("messages", null, "_id=?", new String[]{String.valueOf(_id)}, null, null, null);
            if (cursor.moveToFirst()) {
                message = cursorToMessage(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Lists incoming SIP-account messages that have a receipt id and were read locally
     * (is_read=2), meaning a receipt still needs sending. The list is sorted by remote number, so
     * messages to the same party come next to each other. markReceiptsSent clears them once the
     * receipts go out.
     */
    public ArrayList getPendingReceipts() {
        Cursor cursor = null;
        ArrayList messages = new ArrayList();
        try {
            // get messages received, not out-going messages
            long accountId = ProvManager.peekInstance().getAccountLocalId();
            String where = "is_read=? and is_outgoing=0 and account_id=? and data2 NOT NULL";
            String[] selectionArgs = new String[]{String.valueOf(2), String.valueOf(accountId)};
            cursor = db.query("messages", null, where,
                    selectionArgs, null, null, "number");
            if (cursor.getCount() == 0) {
                cursor.close();
                return messages;
            }
            Logger2.log("getReceiptMessage(), message count = " + cursor.getCount());
            while (cursor.moveToNext()) {
                ConversationInfo message = cursorToMessage(cursor);
                messages.add(message);
            }
            return messages;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the _id of every row still in SENDING state to its content type, whichever account the
     * row belongs to. The result is empty when no row is sending.
     */
    public Map getSendingMessageTypes() {
        HashMap map = new HashMap();
        Cursor cursor = null;
        try {
            cursor = db.query("messages", null, "state=?",
                    new String[]{String.valueOf(MessageStatus.SENDING.getCode())}, null, null, null);
            if (cursor.getCount() == 0) {
                return map;
            }
            while (cursor.moveToNext()) {
                long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
                MessageType messageType = MessageType.fromCode(cursor.getInt(cursor.getColumnIndex("content_type")));
                map.put(messageId, messageType);
            }
            return map;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
