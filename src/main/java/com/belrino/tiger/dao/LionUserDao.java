/*
 * Keeps a set of normalized phone numbers in hitalk_lion_users, a table with a single number
 * column. isLionUser and setLionUser normalize their input before querying, so callers may pass
 * numbers in any form PhoneNumberUtils accepts. getLionUsers returns the stored normalized
 * strings. The applyChanges and getAllMap overrides only log, and getAllMap returns null.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormerio.log.Logger2;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LionUserDao extends AbstractUserListDao{

    private LionUserDao(){

    }

    private static LionUserDao instance = null;

    /**
     * Lazily creates one instance; the database handle it queries is inherited from
     * AbstractUserListDao.
     */
    public static LionUserDao getInstance(){
        if(instance == null){
            instance = new LionUserDao();
        }

        return instance;
    }

    /**
     * The table has no key or unique constraint; the check in setLionUser before inserting is what
     * keeps numbers from repeating.
     */
    static void createTable(SQLiteDatabase database){
        StringBuilder sql = new StringBuilder(256);
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("hitalk_lion_users" + " (");
        sql.append("number" + " TEXT NOT NULL);");
        database.execSQL(sql.toString());
    }

    @Override
    public void applyChanges(ArrayList records){
        Logger2.warn("save() should not be called. use markLionUser() instead.");
    }

    @Override
    protected String getTableName(){
        return "hitalk_lion_users";
    }

    @Override
    protected String getKeyColumn(){
        return "number";
    }

    @Override
    public HashMap getAllMap(){
        Logger2.warn("save() should not be called. use getUploadedNumberNames() instead.");
        return null;
    }

    /**
     * Returns every stored number in query order; an empty table gives an empty list.
     */
    @Override
    public ArrayList getLionUsers(){
        ArrayList list = new ArrayList();
        Cursor dataCursor = null;
        try{
            dataCursor = database.query("hitalk_lion_users",
                    new String[] { "number" }, null, null, null, null, null);

            int indexNumber = dataCursor.getColumnIndex("number");
            while(dataCursor.moveToNext()){
                String number = dataCursor.getString(indexNumber);
                list.add(number);
            }
        }
        finally{
            if(dataCursor != null && !dataCursor.isClosed()){
                dataCursor.close();
            }
        }
        return list;
    }

    /**
     * True when at least one row equals the normalized number.
     */
    @Override
    public boolean isLionUser(String number){
        number = PhoneNumberUtils.normalizeNumber(number);
        Cursor dataCursor = null;
        try{
            dataCursor = database.query("hitalk_lion_users", new String[] { "number" },
                    "number=?", new String[] { number }, null, null, null);

            return dataCursor.getCount() > 0;
        }
        finally{
            if(dataCursor != null && !dataCursor.isClosed()){
                dataCursor.close();
            }
        }
    }

    /**
     * Inserts only when marking a number that is absent, and deletes every matching row only when
     * unmarking a number that is present; otherwise nothing changes. Example: marking an already
     * stored number still leaves one row.
     */
    @Override
    public void setLionUser(String number, boolean value){
        Logger2.info("markLionUser(), number= " + number + ",isLionUser = " + value);

        Cursor dataCursor = null;
        try{
            number = PhoneNumberUtils.normalizeNumber(number);
            dataCursor = database.query("hitalk_lion_users", new String[] { "number" },
                    "number=?", new String[] { number }, null, null, null);
            if(dataCursor.getCount() > 0 && !value){
                database.delete("hitalk_lion_users", "number=?", new String[] { number });
            }
            else if(dataCursor.getCount() == 0 && value){
                final ContentValues values = new ContentValues();
                values.put("number", number);
                database.insert("hitalk_lion_users", null, values);
            }
        }
        finally{
            if(dataCursor != null && !dataCursor.isClosed()){
                dataCursor.close();
            }
        }
    }

}
