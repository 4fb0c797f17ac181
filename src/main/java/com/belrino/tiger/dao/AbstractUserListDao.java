/*
 * Gives access to the uploadedLocalTels table, keyed by its tel column, through the lookup and map
 * helpers inherited from BaseTable. getInstance chooses the singleton once, based on the
 * configured product: one product value gets whatever LionUserDao.getInstance returns, and two
 * others get a plain instance of this class. isLionUser strips a country code before it delegates,
 * so lookups match numbers that were stored without one.
 */
package com.belrino.tiger.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.HashMap;

public class AbstractUserListDao extends BaseTable {
    private static AbstractUserListDao instance;

    /**
     * Takes the writable database from the shared DatabaseHelper and stores it in the database
     * field inherited from BaseTable, which that class's helpers query.
     */
    protected AbstractUserListDao() {
        DatabaseHelper dataBaseHelper = DatabaseHelper.getInstance();
        database = dataBaseHelper.getWritableDatabase();
    }

    /**
     * Static, so it runs on the database handed to it rather than on this instance's. IF NOT
     * EXISTS makes repeat calls harmless, and lion_tag falls back to 0 when an insert leaves it
     * out.
     */
    static void createTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "uploadedLocalTels ("
                + "_id INTEGER PRIMARY KEY ,"
                + "name TEXT,"
                + "lion_tag INTEGER DEFAULT 0,"
                + "tel TEXT,"
                + "data1 TEXT,"
                + "data2 TEXT,"
                + "data3 TEXT);";
        db.execSQL(sql);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. A product that matches
     * no case leaves instance null and returns null, so the switch runs again on the next call.
     */
    public synchronized static AbstractUserListDao getInstance() {
        if (instance == null) {
            switch(PhoneEngine.getInstance4().getConfig().getProduct()) {
                case HITALK:
                    instance = LionUserDao.getInstance();
                    break;
                case GVPHONE:
                case BELRINO:
                    instance = new AbstractUserListDao();
                    break;
                default:
                    break;
            }
        }
        return instance;
    }

    @Override
    public boolean isLionUser(String phoneNumber) {
        // Numbers are stored without country code
        boolean isLion;
        // A number with a country code is first reduced by removeCountryCode and then looked up in
        // BaseTable. A number without one is passed on unchanged.
        if (PhoneNumberUtils.hasCountryCode(phoneNumber)) {
            isLion = super.isLionUser(PhoneNumberUtils.removeCountryCode(phoneNumber));
        } else {
            isLion = super.isLionUser(phoneNumber);
        }
        return isLion;
    }

    @Override
    protected String getTableName() {
        return "uploadedLocalTels";
    }

    @Override
    protected String getKeyColumn() {
        return "tel";
    }

    public HashMap getMap() {
        return getAllMap();
    }
}
