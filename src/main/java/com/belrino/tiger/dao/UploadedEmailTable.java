/*
 * Singleton table of uploaded local emails keyed by the email column, with BaseTable's default
 * name column as the value, so getEmailMap yields email to name. The constructor takes the
 * writable database that every inherited method uses. createTable defines the schema, including
 * the lion_tag flag the base class reads and writes.
 */
package com.belrino.tiger.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class UploadedEmailTable extends BaseTable {

	private static UploadedEmailTable	instance;

	
	/**
	 * Creates or returns the single shared instance of {@code UploadedEmailTable}.
	 *
	 * @return the uploaded emails table
	 */
	public static synchronized UploadedEmailTable getInstance() {
		// Lazy creation under the class lock means all callers share one instance and the database
		// handle it obtained in its constructor.
		if (instance == null) {
			instance = new UploadedEmailTable();
		}
		return instance;
	}

	private UploadedEmailTable() {
		database = DatabaseHelper.getInstance().getWritableDatabase();
	}

	static void createTable(SQLiteDatabase database) {

		// IF NOT EXISTS lets repeated calls succeed, and lion_tag defaults to 0, so new rows start
		// unflagged.
		final String createSql =

		"CREATE TABLE IF NOT EXISTS uploadedLocalEmails (_id INTEGER PRIMARY KEY ,name TEXT,lion_tag INTEGER DEFAULT 0,email TEXT,data1 TEXT,data2 TEXT,data3 TEXT);";

		database.execSQL(createSql);
	}

	public HashMap getEmailMap() {
		return getAllMap();
	}
	
	@Override
	protected String getTableName() {
		return "uploadedLocalEmails";
	}

	
	@Override
	protected String getKeyColumn() {
		return "email";
	}

}
