/*
 * Runs one SQLiteDatabase.update on the helper's worker thread and reports back through the
 * caller's Handler. run() reads the writable database when it executes and applies the
 * ContentValues to rows matching whereClause and whereArgs. It passes the result to postSuccess,
 * or any exception to postFailure.
 */
package com.tormerio.d.b.b.sqlite;

import android.content.ContentValues;
import android.os.Handler;

class UpdateTask implements Runnable {

    final SqliteCacheHelper owner;
    private final String table;
    private final ContentValues values;
    private final String whereClause;
    private final String[] whereArgs;
    private final Handler handler;
    private final DbCallback callback;

    UpdateTask(final SqliteCacheHelper owner, final String table, final ContentValues values, final String whereClause, final String[] whereArgs, final Handler handler, final DbCallback callback) {
        this.owner = owner;
        this.table = table;
        this.values = values;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // update returns the number of rows changed, not a row id, so onResult receives a
            // count; for example, a where clause that matches no rows yields 0.
            final long rowsId = ((SqliteCacheHelper) this.owner).writableDb.update(this.table, this.values, this.whereClause, this.whereArgs);
            this.owner.postSuccess(this.handler, this.callback, rowsId);
        }
        catch (Exception e) {
            this.owner.postFailure(this.handler, this.callback, e);
        }
    }
}
