/*
 * Records call history in the calllogs table and reads it back as MessageRecord lists for one or
 * two account ids. On insert, ContactedNumberManager first resolves the caller to a number_id, and
 * getAccountId2 maps the call type and local name to an account id. The row is then written, and a
 * matching MessageRecord with its contact is handed to the registered listeners. Reads join
 * calllogs with contacted_numbers and reuse a looked-up contact for adjacent rows of the same
 * number. Mark-read and delete calls also notify the listeners.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.IDummyContact;
import com.belrino.tiger.api.MessageListener2;
import com.belrino.tiger.api.MessageRecord;
import com.belrino.tiger.contacts.DummyContact;
import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.CallLogListenerList;

import java.util.ArrayList;

public class CallLogManager {

    /**
     * Writable handle taken once from the DatabaseHelper singleton and used by every query and
     * write in this class.
     */
    private SQLiteDatabase db;
    /**
     * Walked by the notify methods while they hold this manager's lock.
     */
    private CallLogListenerList listeners; // CallLog change listeners
    
    private static CallLogManager INSTANCE;
    
    private CallLogManager() {
        // Uses the no-argument DatabaseHelper.getInstance(), which only returns a helper once
        // DatabaseHelper.getInstance(Context) has created it, so that call must come first.
        db = DatabaseHelper.getInstance().getWritableDatabase();
        listeners = new CallLogListenerList();
    }
    
    /**
     * Created lazily on first call; synchronized so concurrent first calls still build only one
     * manager.
     */
    public synchronized static CallLogManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CallLogManager();
        }
        return INSTANCE;
    }
    
    /**
     * Returns the new row id from db.insert, or -1 when call is null or no account matches its
     * call type and remote name.
     */
    public long insertCall(CallSession call) {
        Logger2.debug("insert(), call = " + call);
        if (call == null) {
            Logger2.debug("insert(), call object is null");
            return -1;
        }
        
        ContentValues values = new ContentValues();
        // Runs before the account check, so a contacted_numbers row for the caller can be created
        // even when this method returns -1 below.
        long numberId = ContactedNumberManager.getInstance().getOrCreateNumberId(call.getCallerId());
        values.put("number_id", numberId);
        values.put("start_time", call.getStartTime());
        
        values.put("duration", call.getDuration());
        values.put("is_outgoing", call.isOutgoing() ? 1 : 0);
        // The two branches cover every case, so is_read is always set. It is 1 when isOutgoing()
        // is true, or when it is false and duration > 0. It is 0 only when isOutgoing() is false
        // and duration <= 0.
        if (call.isOutgoing() ||  (!call.isOutgoing() && call.getDuration() > 0)){
            values.put("is_read", 1);
        } else if (!call.isOutgoing() && call.getDuration() <= 0){
            values.put("is_read", 0);
        }
        // The remote name is what getAccountId2 compares with the account's TEL or GOOGLE token,
        // or with the Gtalk channel name.
        long accountId = getAccountId2(call.getCallType(), call.getRemoteName());
        if(accountId <= 0) {
            Logger2.debug("insert(), account id <= 0, can not insert");
            return -1;
        }
        values.put("account_id", accountId);
        values.put("route_type", call.getCallType().getCode());
        // A positive duration always gives state 0, whatever the direction. Otherwise it is 1 when
        // isOutgoing() is true and 2 when false. Example: duration 0 and isOutgoing() false gives
        // state 2. deleteMissedCalls removes exactly the state 2 rows.
        int status = 0;
        if (call.getDuration() > 0) {
            status = 0;
        } else {
            if (call.isOutgoing()) {
                status = 1;
            } else {
                status = 2;
            }
        }
        values.put("state", status);
        values.put("number", call.getCallerId());
        // data1 keeps the same name used for the account lookup; queryCallLogs reads it back as
        // localName.
        values.put("data1", call.getRemoteName());
        // The listeners below are notified whatever this insert returned, including -1.
        long result = db.insert("calllogs", null, values);
        
        // The record mirrors the row just written so listeners need not re-read the table;
        // updateTime carries the duration and status the computed state.
        MessageRecord call1 = new MessageRecord();
        call1.createTime = call.getStartTime();
        call1.content = call.getCallerId();
        call1.localName = call.getRemoteName();
        call1.isRead = call.isOutgoing();
        call1.status = status;
        call1.updateTime = call.getDuration();
        call1.sipMode = call.getCallType();

        // The contact comes from the number_id resolved above; getContactIdByNumberId gives -1 if
        // that row is missing.
        long contactId = ContactedNumberManager.getInstance().getContactIdByNumberId(numberId);
        call1.contact = AllContactDao.getInstance().getContact(contactId);
        // Only contacts that are still dummy contacts are tagged, and only for SIP_TO_SIP calls
        // where isOutgoing() is false.
        if(call1.contact instanceof IDummyContact && CallType.SIP_TO_SIP == call.getCallType() && !call.isOutgoing()){
            AllContactDao.getInstance().markLionUserById(contactId, true);
        }

        // notify listeners
        notifyCallLogInserted(call1);
        
        return result;
    }
    
    /*
     * Insert missed call log.
     * @param from the caller id number.
     * @param to My account name
     * @param time call time
     */
    public long insertMissedCall2(String from, String to, long time, CallType callType) {
        // Stores an incoming, unanswered call with duration 0, is_read 0 and state 2. The row
        // therefore counts in getMissedCallCount2, is listed by getUnreadCallLogs and is removed
        // by deleteMissedCalls. Returns -1 without writing a call row when getAccountId2 finds no
        // account for callType and to.
        Logger2.debug("insertMissedCall(), from = " + from + ", to = " + to
                + ", date = " + time + ", route type = " + callType);
        ContentValues values = new ContentValues();
        // As in insertCall, the number_id is created before the account check, so it can exist
        // even when no call row is written.
        long numberId = ContactedNumberManager.getInstance().getOrCreateNumberId(from);
        values.put("number_id", numberId);
        values.put("start_time", time);
        values.put("duration", 0);
        values.put("is_outgoing", 0);
        values.put("is_read", 0);
        long accountId = getAccountId2(callType, to);
        if (accountId <= 0) {
            Logger2.debug("insert(), account id <= 0, can not insert");
            return -1;
        }
        values.put("account_id", accountId);
        values.put("route_type", callType.getCode());
        values.put("state", 2);
        values.put("number", from);
        values.put("data1", to);
        long result = db.insert("calllogs", null, values);
        
        MessageRecord callRecord = new MessageRecord();
        callRecord.createTime = time;
        callRecord.content = from;
        callRecord.localName = to;
        callRecord.isRead = false;
        callRecord.status = 2;
        callRecord.updateTime = 0;
        callRecord.sipMode = callType;
        // Unlike insertCall, no dummy contact is tagged as a lion user here.
        long contactId = ContactedNumberManager.getInstance().getContactIdByNumberId(numberId);
        callRecord.contact = AllContactDao.getInstance().getContact(contactId);
        // notify listeners
        notifyCallLogInserted(callRecord);
        
        return result;
    }
    
    /**
     * Get MessageRecord list of specific account.
     * @param lionId my lion account id
     * @param gtalkId my gtalk account id
     * @return {@link MessageRecord} list
     */
    public ArrayList getCallLogs(long lionId, long gtalkId) {
        // Selects rows of either account id, newest first; passing the same id twice selects just
        // one account.
        String tables = "calllogs LEFT JOIN contacted_numbers ON " 
                + "calllogs.number_id=contacted_numbers.number_id";
        String selection = "account_id=" + lionId + " or account_id=" + gtalkId;
        String sortOrder = "start_time DESC";
        
        return queryCallLogs(tables, selection, sortOrder);
    }
    
    
    /**
     * Listeners added here get onMessageChanged for inserts, onCallLogStart after
     * markMissedCallsRead and onFinish after either delete.
     */
    public void addListener(MessageListener2 listener) {
        listeners.add(listener);
    }
    
    public ArrayList getUnreadCallLogs(long lionAccountId, long gtalkAccountId) {
        String tables = "calllogs LEFT JOIN contacted_numbers ON " 
                + "calllogs.number_id=contacted_numbers.number_id";
        // The parentheses make is_read=0 apply to both account ids; without them the unread filter
        // would bind only to the second account term.
        String selection = "(account_id=" + lionAccountId + " or account_id=" + gtalkAccountId 
                + ") and is_read=0";
        String sortOrder = "start_time DESC";
        return queryCallLogs(tables, selection, sortOrder);
    }
    
    public void removeListener(MessageListener2 listener) {
        listeners.remove(listener);
    }
    
    /**
     * Sets is_read to 1 on every unread row of the two accounts; by the insert rules these are
     * incoming calls with duration <= 0. Listeners get onCallLogStart even when no row changed.
     */
    public void markMissedCallsRead(long telAccId, long googleAccId) {
        Logger2.debug("updateIsReadValue(), tel account id = " + telAccId 
                + ", google account id = " + googleAccId);
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        db.update("calllogs", values, "(account_id=" + telAccId + " or account_id=" 
                    + googleAccId + ") and is_read=0", null);
        notifyCallLogsUpdated();
    }
    
   /**
    * Runs the joined query and turns each row into a MessageRecord in sortOrder. Returns an empty
    * list if the cursor is null, and the finally block closes the cursor on every exit.
    */
   private ArrayList queryCallLogs(String table, String selection, String sortOrder) {
        Logger2.debug("getCallLogData(), tables = " + table + ", selection = " 
                + selection + ", sort order = " + sortOrder);
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(table);
        
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        // number_id and data1 exist in both joined tables, so they are qualified with calllogs and
        // aliased back to their bare names for the getColumnIndex calls below.
        String[] columns = { "calllogs.number_id AS number_id", "start_time", "duration", 
                "is_outgoing", "is_read", "account_id", "content_type", 
                "route_type", "state", "number", "calllogs.data1 AS data1" };
        try {
            cursor = query.query(db, columns, selection, null, null, null, sortOrder);
            if (cursor == null) {
                return list;
            }
            
            while (cursor.moveToNext()) {
                MessageRecord record = new MessageRecord();
                record.createTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                record.localName = cursor.getString(cursor.getColumnIndex("data1"));
                record.content = cursor.getString(cursor.getColumnIndex("number"));
                record.isRead = cursor.getInt(cursor.getColumnIndex("is_outgoing")) == 1 ? true : false;
                record.status = cursor.getInt(cursor.getColumnIndex("state"));
                record.updateTime = cursor.getLong(cursor.getColumnIndex("duration"));
                // Route codes map back to the four CallType values the inserts write; any other
                // code leaves sipMode unassigned and is only logged.
                int type = cursor.getInt(cursor.getColumnIndex("route_type"));
                if (type == CallType.SIP_TO_NUMBER.getCode()) {
                    record.sipMode = CallType.SIP_TO_NUMBER;
                } else if (type == CallType.SIP_TO_SIP.getCode()) {
                    record.sipMode = CallType.SIP_TO_SIP;
                } else if (type == CallType.XMPP_TO_NUMBER.getCode()) {
                    record.sipMode = CallType.XMPP_TO_NUMBER;
                } else if (type == CallType.XMPP_TO_XMPP.getCode()) {
                    record.sipMode = CallType.XMPP_TO_XMPP;
                } else {
                    Logger2.debug("getCallLogData(), invalid route type");
                }
                
                // consecutive records of the same number share the contact looked up for the first one
                if (list.size() == 0
                        || !record.content.equals(((MessageRecord) list.get(list.size() - 1)).content)) {
                    // Because rows come newest first, only adjacent rows of one number share a
                    // lookup; a number that reappears later is looked up again. Example: rows for
                    // numbers A, A, B, A cause three lookups.
                    long numberId = cursor.getLong(cursor.getColumnIndex("number_id"));
                    long contactId =  ContactedNumberManager.getInstance().getContactIdByNumberId(numberId);
                    record.contact = AllContactDao.getInstance().getContact(contactId);
                    // A dummy contact gets the row's number as its display name; that same object
                    // is then reused by the following rows of that number.
                    if(record.contact instanceof DummyContact){
                        ((DummyContact)record.contact).setDisplayName(record.content);
                    }
                } else {
                    record.contact = ((MessageRecord) list.get(list.size() - 1)).contact;
                }
                
                list.add(record);
            }
            
            return list;
        } finally {
           if (cursor != null) {
               cursor.close();
           }
        }
    }

    /**
     * Maps a call type and local name to an account id, or -1. SIP types check the provisioned
     * account, first its TEL address and then, if that is absent or its token differs, its GOOGLE
     * address. XMPP types compare the Gtalk channel name. Example: when the TEL token differs from
     * nameId but the GOOGLE token equals it, the local id comes from the second branch.
     */
    private long getAccountId2(CallType routeType, String nameId) {
        Logger2.debug("getAccountId(), route type = " + routeType + ", local name = " + nameId);
        if(CallType.SIP_TO_NUMBER == routeType || CallType.SIP_TO_SIP == routeType){ // lion
            com.belrino.tiger.api.Account acount = ProvManager.peekInstance().getAccount();
            if(acount == null){
                Logger2.debug("getAccountId(), sip call but lion account is null");
                return -1;
            }

            Account account = (Account) acount;
            // Only the first TEL or GOOGLE address in each list is compared.
            if (account.hasAddress(AddressType.TEL)
                    && ((AccountInfo) account.getAddresses(AddressType.TEL).get(0)).getToken().equals(nameId)) { // has
                                                                                                // lion
                                                                                                // tel
                                                                                                // account
                return account.getLocalId();
            } else if (account.hasAddress(AddressType.GOOGLE)) {
                Logger2.debug("getAccountId(), has sip google account which = "
                        + ((AccountInfo) account.getAddresses(AddressType.GOOGLE).get(0)).getToken());
                if (((AccountInfo) account.getAddresses(AddressType.GOOGLE).get(0)).getToken().equals(nameId)) {
                    Logger2.debug("getAccountId(), sip account id = " + account.getLocalId());
                    return account.getLocalId();
                }
            }
        }else if(CallType.XMPP_TO_NUMBER == routeType || CallType.XMPP_TO_XMPP == routeType){ // gmail
            ChannelInfo acount =  ProvManager.peekInstance().getGtalkAccount();
            if(acount == null){
                Logger2.debug("getAccountId(), xmpp call but google account is null");
                return -1;
            }else if(acount.getChannelName().equals(nameId)){
                return ProvManager.peekInstance().getGtalkLocalId();
            }
        }
        
        return -1;
    }
    
    /**
     * Stops at the first listener whose onMessageChanged returns true, so later listeners never
     * see that record; null entries are skipped.
     */
    private synchronized void notifyCallLogInserted(MessageRecord callLog) {
        for (MessageListener2 listener : (Iterable<MessageListener2>) listeners) {
            if (listener == null) {
                continue;
            }
            if (listener.onMessageChanged(callLog)) {
                break;
            }
        }
    }
    
    /**
     * Unlike inserts, every non-null listener gets onFinish, with no early stop.
     */
    private synchronized void notifyCallLogsDeleted() {
        for (MessageListener2 listener : (Iterable<MessageListener2>) listeners) {
            if (listener == null) {
                continue;
            }
            listener.onFinish();
        }
    }

    private synchronized void notifyCallLogsUpdated() {
        for (MessageListener2 listener : (Iterable<MessageListener2>) listeners) {
            if (listener == null) {
                continue;
            }
            listener.onCallLogStart();
        }
    }

    /**
     * Counts rows with is_read=0 for the two accounts, the same rows markMissedCallsRead updates;
     * state is not checked. Returns 0 for a null cursor.
     */
    public int getMissedCallCount2(long telAccId, long googleAccId) {
        Logger2.debug("getMissedCallCount(), tel account id = " + telAccId 
                + ", google account id = " + googleAccId);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("calllogs");
        Cursor cursor = null;
        try {
            cursor = queryBuilder.query(db, null, "(account_id=" + telAccId + " or account_id=" 
                    + googleAccId + ") and is_read=0", null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes only state 2 rows, the incoming calls with duration <= 0 as set on insert, and
     * returns how many were removed; listeners get onFinish even when the count is zero.
     */
    public int deleteMissedCalls(long telAccId, long googleAccId) {
        Logger2.debug("deleteAll(), tel account id = " + telAccId + ", google account id = "
                + googleAccId);
        int count = db.delete("calllogs", "(account_id=" 
                    + telAccId + " or account_id=" + googleAccId + ") and state=2", null);
        notifyCallLogsDeleted();
        return count;
    }

    /**
     * Removes every row of both accounts; no parentheses are needed since the clause has only the
     * two account terms.
     */
    public int deleteAllCallLogs(long telAccId, long googleAccId) {
        Logger2.debug("deleteAll(), tel account id = " + telAccId + ", google account id = "
                + googleAccId);
        int count = db.delete("calllogs", "account_id=" 
                + telAccId + " or account_id=" + googleAccId, null);
        notifyCallLogsDeleted();
        return count;
    }

    /**
     * Works on the database passed in, because DatabaseHelper.createTables calls it from onCreate
     * and onUpgrade inside their transaction. IF NOT EXISTS leaves an existing table untouched on
     * upgrade.
     */
    static void createCallLogTable(SQLiteDatabase db) {
        String createTableSQL;
        createTableSQL = "CREATE TABLE IF NOT EXISTS calllogs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "number_id INTEGER,"
            + "start_time INTEGER,"
            + "duration INTEGER DEFAULT -1,"
            + "is_outgoing INTEGER,"
            + "is_read INTEGER DEFAULT 0,"
            + "account_id INTEGER ,"
            + "content_type INTEGER DEFAULT 0,"
            + "route_type INTEGER DEFAULT 0,"
            + "state INTEGER,"
            + "number TEXT,"
            + "data1 TEXT,"
            + "data2 TEXT,"
            + "data3 TEXT"
            + ");";
        db.execSQL(createTableSQL);
        return;
    }
}
