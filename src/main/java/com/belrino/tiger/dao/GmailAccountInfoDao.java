/*
 * Keeps one row of extra data per account in gmail_accountInfos, keyed by the account id that
 * AccountDao.findAccountId returns for an account name. Callers read and write the last received
 * SMS date, and load or save a GtalkAccount's number, alias and call level. Every method that
 * queries opens a cursor, checks for an existing row and closes the cursor in a finally block. The
 * database handle comes from DatabaseHelper when the singleton is first built.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallLevel;
import com.belrino.tiger.prov.GtalkAccount;

public class GmailAccountInfoDao {
    private static GmailAccountInfoDao instance = null;
    private SQLiteDatabase database = null;

    public static final String TABLE_NAME = "gmail_accountInfos";

    private GmailAccountInfoDao() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
    }

    public static synchronized GmailAccountInfoDao getInstance() {
        if (instance == null) {
            instance = new GmailAccountInfoDao();
        }

        return instance;
    }

    /**
     * Static and takes the database as an argument, so the schema can be created without an
     * instance of this class.
     */
    static void createTable(SQLiteDatabase database) {
        StringBuilder sql = new StringBuilder(256);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(TABLE_NAME + " (");
        sql.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("account_id INTEGER ,");
        sql.append("last_received_sms_date INTEGER DEFAULT 0,");
        sql.append("phone_number TEXT,");
        sql.append("type INTEGER DEFAULT 0,");
        sql.append("rnr_se TEXT,");
        sql.append("data1 TEXT,");
        sql.append("data2 TEXT,");
        sql.append("data3 TEXT");
        sql.append(");");

        database.execSQL(sql.toString());
    }

    /**
     * Returns 0 both when the account name is unknown (id -1) and when the account has no row yet,
     * so callers cannot tell those cases from a stored 0.
     */
    public long getLastReceivedSmsDate(String gmail){
        long date = 0;
        Cursor cursor = null;
        long id = AccountDao.getInstance().findAccountId(gmail);
        if (id == -1){
            date = 0;    
        }
        else{
            try{
                cursor = database.query(TABLE_NAME, new String[] {"last_received_sms_date"},
                        "account_id=?", new String[] { String.valueOf(id) }, null, null, null);
                if(cursor.moveToFirst()){
                    date = cursor.getLong(0);
                }
            }
            finally{
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        }

        return date;
    }
    
    /**
     * Looks the row up by account.getLocalId(), not by name. A stored type of 0 to 3 maps to a
     * CallLevel; any other value, or a missing row, leaves the account's current fields untouched.
     */
    public void loadAccountInfo(GtalkAccount account){
        Cursor cursor = null;
        try{
            cursor = database.query(TABLE_NAME, null, "account_id=?", new String[] {
                String.valueOf(account.getLocalId())
            }, null, null, null);
            if(cursor.moveToFirst()){
                account.setGvoiceNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
                account.setAlias(cursor.getString(cursor.getColumnIndex("rnr_se")));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                switch(type){
                    case 0:
                        account.setUserLevel(CallLevel.UNKNOWN_LEVEL);
                        break;
                    case 1:
                        account.setUserLevel(CallLevel.GTALK_CALL_MSG);
                        break;
                    case 2:
                        account.setUserLevel(CallLevel.GTALK_AND_GVOICE_CALL);
                        break;
                    case 3:
                        account.setUserLevel(CallLevel.GTALK_AND_GVOICE_CALL_MSG);
                        break;
                }
            }

        }
        finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

    }
    
    /**
     * Only updates an existing row and never inserts one. If no row exists yet, the date is logged
     * and dropped, so saveAccountInfo must have run first for the date to be kept.
     */
    public void setLastReceivedSmsDate(String gmail, long date){
        Logger2.warn("updateLastSMSReceivedDate(), account = " + gmail + ", date = " + date);
        long id = AccountDao.getInstance().findAccountId(gmail);
        if( id != -1){
            final ContentValues values = new ContentValues();
            values.put("account_id", id);
            values.put("last_received_sms_date", date);
            Cursor cursor = null;
            try{
                // check whether the account row exists.
                cursor = database.query(TABLE_NAME, null,
                        "account_id=" + id, null, null, null, null);

                if(cursor.moveToFirst ()){
                    database.update(TABLE_NAME, values, "account_id=" + id ,
                            null);
                }
                else{
                    Logger2.warn("updateLastSMSReceivedDate(" + gmail + ", " + date + "), no account found!!");
                }
                
            }
            finally{
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }  
        }  

    }

    public void saveAccountInfo(GtalkAccount account){
        final ContentValues values = new ContentValues();
        // Stores the ordinal of the call level; loadAccountInfo reads this column back through its
        // switch over 0 to 3.
        values.put("type", account.getCallLevel().ordinal());
        values.put("phone_number", account.getGvoiceNumber());
        values.put("rnr_se", account.getAlias());
        Cursor cursor = null;
        try{
            long id = AccountDao.getInstance().findAccountId(account.getChannelName());
            // check whether the account row exists.
            cursor = database.query(TABLE_NAME, null,
                    "account_id=" + id, null, null, null, null);

            // Update or insert: an existing row keeps its account_id and other columns, and only a
            // new row gets account_id, with last_received_sms_date left at its default 0.
            if(cursor.moveToFirst ()){
                database.update(TABLE_NAME, values, "account_id=" + id ,
                        null);
            }
            else{
                values.put("account_id", id);
                database.insert(TABLE_NAME, null, values);
            }
        }
        finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }
}
