/*
 * Gives each contacted phone number or address a number_id and links it to a contact id. Phone
 * numbers are normalized with PhoneNumberUtils before lookup or insert, while strings containing
 * "@" are stored as given. Call logs store the number_id, and readers turn it back into a contact
 * through getContactIdByNumberId. The constructor uses the no-argument DatabaseHelper getter, so
 * DatabaseHelper.getInstance(Context) must have run before the first getInstance here.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrino.tiger.contacts.ContactsManager;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactedNumberManager {
    
    public static final String TABLE_NAME = "contacted_numbers";
    private static final String FIELD_NUMBER_ID = "number_id";
    private static final String FIELD_CONTACT_ID = "contact_id";
    private static final String FIELD_CONTACTED_NUMBER = "contacted_number";
    
    private SQLiteDatabase db;

    private static ContactedNumberManager INSTANCE;
    
    private ContactedNumberManager() {
        this.db = DatabaseHelper.getInstance().getWritableDatabase();
    }
    
    /**
     * Created lazily on first call; synchronized so only one manager is built.
     */
    public synchronized static ContactedNumberManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ContactedNumberManager();
        }
        return INSTANCE;
    }
    
    /**
     * Inserts without a number_id, so SQLite assigns one; the INTEGER PRIMARY KEY is the rowid, so
     * the returned value is the new number_id, or -1 on failure.
     */
    private long insertContactedNumber(String number, long contactId) {
        ContentValues values = new ContentValues();
        values.put(FIELD_CONTACT_ID, contactId);
        values.put(FIELD_CONTACTED_NUMBER, number);
        long result = db.insert(TABLE_NAME, null, values);
        values.clear();
        return result;
    }
    
    
    static void createContactedNumberTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + FIELD_NUMBER_ID + " INTEGER PRIMARY KEY ,"
                + FIELD_CONTACT_ID + " INTEGER,"
                + FIELD_CONTACTED_NUMBER + " TEXT,"
                + "data1 TEXT,"
                + "data2 TEXT,"
                + "data3 TEXT"
                + ");");
        
    }
    
    /**
     * Returns the existing number_id for the normalized number, or inserts a row linked to the
     * contact id ContactsManager reports for it. Example: two calls from one number written in
     * formats that normalize alike share a single number_id.
     */
    public long getOrCreateNumberId(String number){
        long numberId;
        Cursor cursor = null;
        if(number != null && !number.contains("@")){
            number = PhoneNumberUtils.normalizeNumber(number);
        }
        
        try {
            cursor = db.query(TABLE_NAME, null, FIELD_CONTACTED_NUMBER + "=? "
                    , new String[]{number}, null, null, null);
            if(cursor.moveToFirst()){
                numberId = cursor.getInt(cursor.getColumnIndex(FIELD_NUMBER_ID));
            }else{
                long contactId = ContactsManager.peekInstance().getContactId(number);
                numberId = insertContactedNumber(number, contactId);
            }
            
            return numberId;
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }
    
    /**
     * Returns every number_id linked to contactId, or an empty list when none is.
     */
    public ArrayList getNumberIdsByContact(long contactId) {
        ArrayList ids = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, FIELD_CONTACT_ID + "=?",
                    new String[] { String.valueOf(contactId) }, null, null, null);
                if (cursor != null) {
                    if(cursor.getCount() == 0){
                        return ids;
                    }
                    
                    while(cursor.moveToNext()) {
                        ids.add(cursor.getLong(cursor.getColumnIndex(FIELD_NUMBER_ID)));
                    }
                }
            
                return ids;
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Matches contacted_number exactly with no normalization, so callers must pass the stored
     * form, such as a key from getGmailContactMap.
     */
    public void updateContactId(String contactedNumber, long newContactId) {
       ContentValues values = new ContentValues();
       values.put(FIELD_CONTACT_ID, newContactId);
       db.update(TABLE_NAME, values, FIELD_CONTACTED_NUMBER + "=?", new String[]{contactedNumber});
       values.clear();
    }
    
    /**
     * Returns -1 when the cursor is null or no row has this number_id.
     */
    public long getContactIdByNumberId(long numberId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{FIELD_CONTACT_ID}, 
                    FIELD_NUMBER_ID + "=" + numberId, null, null, null, null);
            if(cursor == null){
                return -1;
            }
            if(!cursor.moveToFirst()){
                return -1;
            }
            
            return cursor.getLong(0);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            
        }
    }

    public long getContactIdByNumber(String contactedNumber) {
        String number = contactedNumber;
        // Normalizes the same way getOrCreateNumberId does, so the lookup matches the stored keys.
        if(number != null && !number.contains("@")){
            number = PhoneNumberUtils.normalizeNumber(number);
        }
        
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{FIELD_CONTACT_ID}, 
                    FIELD_CONTACTED_NUMBER + "=?", new String[]{number}, null, null, null);
            if(cursor == null){
                return -1;
            }
            if(!cursor.moveToFirst()){
                return -1;
            }
            
            return cursor.getLong(0);
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }
    
    /**
     * Maps every contacted_number to its contact id; a duplicate key keeps the last row read.
     * Returns null, not an empty map, for a null cursor.
     */
    public HashMap getContactedNumberMap(){
        Cursor cursor = null;
        HashMap ret = new HashMap();
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if(cursor == null){
                return null;
            }
            
            while(cursor.moveToNext()){
                ret.put(cursor.getString(cursor.getColumnIndex(FIELD_CONTACTED_NUMBER)),
                        cursor.getLong(cursor.getColumnIndex(FIELD_CONTACT_ID)));
            }
            
            return ret;
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }
    
    /**
     * Same full scan, but keeps only the entries containing "@", the address-style ones that
     * syncContacts relinks; returns an empty map for a null cursor.
     */
    public HashMap getGmailContactMap() {
        HashMap ret = new HashMap();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if(cursor == null){
                return ret;
            }
            
            while(cursor.moveToNext()){
                String contactedNumber = cursor.getString(
                        cursor.getColumnIndex(FIELD_CONTACTED_NUMBER));
                long contactId = cursor.getLong(
                        cursor.getColumnIndex(FIELD_CONTACT_ID));
                if(contactedNumber.contains("@")){
                    ret.put(contactedNumber, contactId);
                }
            }
            
            return ret;
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }
}
