/*
 * Runs one SQLiteDatabase.insert on the helper's worker thread and reports the outcome through the
 * caller's Handler. run() reads the helper's writable database when it executes, inserts the given
 * ContentValues and passes the returned row id to postSuccess. Any exception goes to postFailure
 * instead. Neither path posts anything when the handler or the callback is null.
 */
package com.tormerio.d.b.b.sqlite;

import android.content.ContentValues;
import android.os.Handler;

class InsertTask implements Runnable {

    final SqliteCacheHelper owner;
    private final String table;
    private final String nullColumnHack;
    private final ContentValues values;
    private final Handler handler;
    private final DbCallback callback;

    InsertTask(final SqliteCacheHelper owner, final String table, final String nullColumnHack, final ContentValues values, final Handler handler, final DbCallback callback) {
        this.owner = owner;
        this.table = table;
        this.nullColumnHack = nullColumnHack;
        this.values = values;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // insert returns -1 instead of throwing when the row cannot be added, so onResult can
            // receive -1.
            final long rowsId = ((SqliteCacheHelper) this.owner).writableDb.insert(this.table, this.nullColumnHack, this.values);
            this.owner.postSuccess(this.handler, this.callback, rowsId);
        }
        catch (Exception e) {
            this.owner.postFailure(this.handler, this.callback, e);
        }
    }
}
