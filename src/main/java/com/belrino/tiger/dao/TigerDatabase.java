/*
 * Extends DatabaseHelper with two extra tables and a wider release. createTables adds the
 * uploaded-contact and lion-user tables after the base ones, and release also empties messages,
 * message threads, uploaded contacts and lion users.
 */
package com.belrino.tiger.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class TigerDatabase extends DatabaseHelper{

    private static TigerDatabase instance = null;

    private TigerDatabase(Context context){
        super(context);
    }

    /**
     * The context is used only by the first call; later calls return the same instance.
     */
    public static final synchronized TigerDatabase getInstance3(Context context){
        if(instance == null){
            instance = new TigerDatabase(context);
        }

        return instance;
    }

    @Override
    protected void createTables(SQLiteDatabase database){
        super.createTables(database);
        UploadedContactStore.createTable(database);
        LionUserDao.createTable(database);
    }

    @Override
    public void release(){
        super.release();
        MessageStore.getInstance().deleteAllMessages();
        MessageThreadDao.getInstance().deleteAll();
        UploadedContactStore.getInstance().clearAll();
        LionUserDao.getInstance().clearAll();
    }

}
