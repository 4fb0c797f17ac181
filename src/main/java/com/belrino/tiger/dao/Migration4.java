/*
 * Resets last_received_sms_date to 0 on every gmail_accountInfos row and logs how many rows the
 * update changed. migrate is the only entry point.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tormerio.log.Logger2;

public class Migration4 {

    private void resetLastReceivedSmsDate(SQLiteDatabase db) {
        ContentValues val = new ContentValues();
        val.put("last_received_sms_date", 0);
        int updatedCount = db.update("gmail_accountInfos", val, null, null);
        Logger2.log("updateGmailAccountLastReceivedSMSDate(), updated count = " + updatedCount);
    }

    public void migrate(SQLiteDatabase db) {
        resetLastReceivedSmsDate(db);
    }
}
