/*
 * Concrete helper for a database file named sticker.db at schema version 2, holding three tables:
 * sticker, sticker_group and received_sticker. onCreate builds them on a fresh install. onUpgrade
 * replaces the version 1 emoticon tables with the same three tables. The public column arrays list
 * each table's columns in their declared order, for use as query projections.
 */
package com.tormerio.d.b.b.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class StickerDatabase extends SqliteCacheHelper {

    public static final String[] GROUP_COLUMNS;
    public static final String[] STICKER_COLUMNS;
    public static final String[] RECEIVED_STICKER_COLUMNS;

    public StickerDatabase(final Context context) {
        super(context, "sticker.db", 2);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // IF NOT EXISTS makes each statement a no-op for a table that is already present; groupID
        // is a plain integer column with no foreign-key constraint.
        db.execSQL("create table  IF NOT EXISTS sticker(id integer primary key autoincrement,groupID integer not null,stickerName text not null);");
        db.execSQL("create table  IF NOT EXISTS sticker_group(id integer primary key autoincrement,groupName text not null,groupIndex integer not null,emoticonType integer not null,formatVersion text not null,displayName text not null,max_row integer not null,max_column integer not null,capacity integer not null,show_delete_button integer not null);");
        // received_sticker uses _id as its key and is the only table with a nullable column,
        // status.
        db.execSQL("create table  IF NOT EXISTS received_sticker(_id integer primary key autoincrement,formatVersion integer not null,emoticonType integer not null,stickerName text not null,status integer);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only an upgrade from version 1 to version 2 or later does anything; for example, going
        // from 2 to 3 falls through and leaves the schema unchanged. Dropping the old tables
        // discards their rows rather than migrating them.
        if (oldVersion == 1 && newVersion >= 2) {
            try {
                db.execSQL("DROP TABLE IF EXISTS emoticon_group");
                db.execSQL("DROP TABLE IF EXISTS emoticon");
                db.execSQL("DROP TABLE IF EXISTS received_emoticon");
                db.execSQL("create table  IF NOT EXISTS sticker(id integer primary key autoincrement,groupID integer not null,stickerName text not null);");
                db.execSQL("create table  IF NOT EXISTS sticker_group(id integer primary key autoincrement,groupName text not null,groupIndex integer not null,emoticonType integer not null,formatVersion text not null,displayName text not null,max_row integer not null,max_column integer not null,capacity integer not null,show_delete_button integer not null);");
                db.execSQL("create table  IF NOT EXISTS received_sticker(_id integer primary key autoincrement,formatVersion integer not null,emoticonType integer not null,stickerName text not null,status integer);");
            }
            catch (Throwable t) {
                // A failure is printed and swallowed, so onUpgrade still returns normally and the
                // helper records the new version even if some tables were not created.
                t.printStackTrace();
            }
        }
    }

    static {
        // The order matches the create statement, so a cursor queried with this projection has id
        // at index 0 through show_delete_button at index 9.
        GROUP_COLUMNS = new String[] { "id", "groupName", "groupIndex", "emoticonType", "formatVersion", "displayName", "max_row", "max_column", "capacity", "show_delete_button" };
        STICKER_COLUMNS = new String[] { "id", "groupID", "stickerName" };
        RECEIVED_STICKER_COLUMNS = new String[] { "_id", "formatVersion", "emoticonType", "stickerName", "status" };
    }
}
