/*
 * Caches per-jid card data (formatted name, photo hash and photo bytes) in vcard_temps. getVcard
 * reads the stored row for a jid into a VcardInfo, and saveVcard inserts or updates by jid.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.tormerio.log.Logger2;

public class GtalkVcardDao{

    private static GtalkVcardDao instance = null;
    private SQLiteDatabase      database = null;

    private GtalkVcardDao(){
        database = DatabaseHelper.getInstance().getReadableDatabase();
    }

    public static synchronized GtalkVcardDao getInstance(){
        if(instance == null) instance = new GtalkVcardDao();
        return instance;
    }

    /**
     * Static so the schema can be created from just a database handle.
     */
    static void createTable(SQLiteDatabase database){
        StringBuilder sql = new StringBuilder(256);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("vcard_temps (");
        sql.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("jidStr TEXT,");
        sql.append("formatted_name TEXT,");
        sql.append("photo_hash TEXT,");
        sql.append("photo_data BLOB,");
        sql.append("data1 TEXT,");
        sql.append("data2 TEXT,");
        sql.append("data3 TEXT");
        sql.append(");");

        database.execSQL(sql.toString());
    }

    /**
     * Returns null when nothing is stored for the jid; the jid in the result is the argument, not
     * a value read from the row.
     */
    public VcardInfo getVcard(String gmail){
    	Logger2.info("GtalkVcardDao", "getGmailVcard(), gmail = " + gmail);
        VcardInfo vCard = null;

        Cursor cursor = null;
        try{
            cursor = this.database.
            query("vcard_temps", null,
                    "jidStr= ?", new String[] { gmail }, null, null, null);

            // Only the first matching row is read if several exist.
            if(cursor.moveToFirst()){
                vCard = new VcardInfo();
                vCard.jid = gmail;
                vCard.formattedName = cursor.getString(cursor.getColumnIndex("formatted_name"));
                vCard.photoHash = cursor.getString(cursor.getColumnIndex("photo_hash"));
                vCard.photoData = cursor.getBlob(cursor.getColumnIndex("photo_data"));
            }
        }
        finally{
            if(cursor != null) cursor.close();
        }

        return vCard;
    }

    /**
     * Checks for an existing row first. If one exists, every row with that jid gets the new name,
     * hash and photo; otherwise a single row is inserted with the jid added.
     */
    public void saveVcard(String gmail, String formattedName, String hash, byte[] bytes){
        Cursor cursor = null;
        try{
            cursor = this.database.
            		query("vcard_temps", new String[] { "jidStr" },
                    "jidStr=?",
                    new String[] { gmail },
                    null, null, null);

            final ContentValues values = new ContentValues();
            values.put("photo_data", bytes);
            values.put("formatted_name", formattedName);
            values.put("photo_hash", hash);
            if(cursor.moveToFirst()){
                this.database.update("vcard_temps", values, "jidStr=?", new String[] { gmail });
            }
            else{
                values.put("jidStr", gmail);
                database.insert("vcard_temps", null, values);
            }
            values.clear();
        }
        finally{
            if(cursor != null) cursor.close();
        }
    }

}
