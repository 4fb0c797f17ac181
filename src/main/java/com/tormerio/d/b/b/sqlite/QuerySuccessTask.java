/*
 * Runnable posted to the caller's Handler that passes a numeric result to DbCallback.onResult: the
 * new row id after an insert, or the count of changed rows after an update.
 */
package com.tormerio.d.b.b.sqlite;

class QuerySuccessTask implements Runnable {

    final SqliteCacheHelper owner;
    private final DbCallback callback;
    private final long rowId;

    QuerySuccessTask(final SqliteCacheHelper owner, final DbCallback callback, final long rowsId) {
        this.owner = owner;
        this.callback = callback;
        this.rowId = rowsId;
    }

    @Override
    public void run() {
        this.callback.onResult(this.rowId);
    }
}
