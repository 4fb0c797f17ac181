/*
 * Base SQLiteOpenHelper that opens its writable and readable databases up front and owns one
 * background HandlerThread for writes. Reads go straight through query on the calling thread.
 * insert and update wrap the work in InsertTask or UpdateTask and queue it with runOnWorker. Those
 * tasks report back through postSuccess or postFailure, which post a result task to the Handler
 * the caller supplied, so callbacks run on that handler's thread. close() nulls both database
 * fields, after which queries return null and writes fail with a not-initialized error.
 */
package com.tormerio.d.b.b.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

public abstract class SqliteCacheHelper extends SQLiteOpenHelper {

    /**
     * Package-visible so the insert and update tasks can read it when they run on the worker
     * thread; close() sets it to null.
     */
    SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;
    private HandlerThread workerThread;
    private Handler workerHandler;

    public SqliteCacheHelper(final Context context, final String name, final int version) {
        super(context, name, null, version);
        // Opening the database here can run the subclass's onCreate or onUpgrade before the
        // subclass constructor body has executed, so those overrides must not rely on subclass
        // instance fields.
        this.writableDb = this.getWritableDatabase();
        this.readableDb = this.getReadableDatabase();
        this.workerThread = new HandlerThread("HSImageLoader Thread");
        // The thread must be started before getLooper is called; getLooper waits until the started
        // thread has prepared its looper.
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
    }

    public Cursor query(final String table, final String[] columns, final String selection, final String[] selectionArgs) {
        return this.query(false, table, columns, selection, selectionArgs, null, null, null, null);
    }

    public Cursor query(final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        return this.query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * Runs synchronously on the caller's thread, not on the worker, and returns null once close()
     * has cleared the readable database; the caller owns the returned cursor and must close it.
     */
    public Cursor query(final boolean distinct, final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit) {
        return (this.readableDb == null) ? null : this.readableDb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    private void postNotInitialized(final Handler handler, final DbCallback callback) {
        final Exception e = new Exception("The database is not initialized.");
        this.postFailure(handler, callback, e);
    }

    /**
     * When either the handler or the callback is null, the result is dropped silently; otherwise
     * onResult runs later on the handler's thread, not on the worker.
     */
    void postSuccess(final Handler handler, final DbCallback callback, final long rowsId) {
        if (handler != null && callback != null) {
            handler.post((Runnable) new QuerySuccessTask(this, callback, rowsId));
        }
    }

    /**
     * Follows the same delivery rule as postSuccess: nothing is posted unless both a handler and a
     * callback are given.
     */
    void postFailure(final Handler handler, final DbCallback callback, final Exception e) {
        if (handler != null && callback != null) {
            handler.post((Runnable) new FailureTask(this, callback, e));
        }
    }

    /**
     * Runs the task inline when already on the worker thread, so a task that queues more work does
     * not wait behind itself. From any other thread the task is appended to the worker's queue,
     * and queued tasks run one at a time in posting order.
     */
    public void runOnWorker(final Runnable runnable) {
        if (Thread.currentThread() != this.workerThread) {
            this.workerHandler.post(runnable);
        }
        else {
            runnable.run();
        }
    }

    public void insert(final String table, final ContentValues values, final Handler handler, final DbCallback callback) {
        this.insert(table, null, values, handler, callback);
    }

    public void update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs, final Handler handler, final DbCallback callback) {
        // The null check runs on the calling thread. If close() clears the field before the queued
        // task runs, the task's own call throws, and that exception is reported through
        // postFailure.
        if (this.writableDb == null) {
            this.postNotInitialized(handler, callback);
        }
        else {
            this.runOnWorker((Runnable) new UpdateTask(this, table, values, whereClause, whereArgs, handler, callback));
        }
    }

    public void insert(final String table, final String nullColumnHack, final ContentValues values, final Handler handler, final DbCallback callback) {
        // Same check and hand-off as update, with the insert carried out by InsertTask.
        if (this.writableDb == null) {
            this.postNotInitialized(handler, callback);
        }
        else {
            this.runOnWorker(new InsertTask(this, table, nullColumnHack, values, handler, callback));
        }
    }

    @Override
    public synchronized void close() {
        // Synchronized so that two concurrent close calls cannot both close the same database
        // object.
        if (this.writableDb != null) {
            this.writableDb.close();
            this.writableDb = null;
        }
        if (this.readableDb != null) {
            this.readableDb.close();
            this.readableDb = null;
        }
        if (this.workerThread != null) {
            // quit() discards messages still waiting in the worker's queue, so inserts or updates
            // that have not started never run and their callbacks never fire.
            this.workerThread.quit();
        }
        super.close();
    }
}
