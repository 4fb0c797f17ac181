/*
 * Shared SQLite access for key-value tables. Each subclass names its table and key column, the
 * value column defaults to name, and rows also carry an integer lion_tag flag. Lookups bind the
 * key as a selection argument. applyChanges is the write path for change records: it dispatches
 * each record to a private insert, update or delete helper inside one transaction. getAllMap,
 * isLionUser, setLionUser and getLionUsers read rows or flag them. The protected database field
 * must be set by the subclass before any method runs.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrino.tiger.contacts.ContactAction;
import com.belrino.tiger.contacts.ContactJsonRecord;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseTable {

	
	protected SQLiteDatabase	database;

	
	protected abstract String getTableName();
	
	protected abstract String getKeyColumn(); 
	
	protected String getValueColumn(){
		return "name"; 
	}
	
	protected HashMap getAllMap(){
		HashMap map = new HashMap();
		
		String tablename = getTableName();
		String keyCol = getKeyColumn();
		String valueCol = getValueColumn();
		Cursor c = null;

		try {
			 c = database.query(tablename, null, null, null, null, null, null);
			
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String name = c.getString(c.getColumnIndex(valueCol));
					String email = c.getString(c.getColumnIndex(keyCol));

					// Maps key-column text to value-column text for every row; if two rows share a
					// key, the row read later wins.
					map.put(email, name);
				}
			}
		} finally {

			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	private void updateField(String key, String value) {

		String valueCol = getValueColumn();

		String tablename = getTableName();
		String keyCol = getKeyColumn();

		Cursor c = null;
		try {
			c = database.query(tablename, null, keyCol + "=?", new String[] { key }, null, null, null);
			// A missing key makes this a no-op, so an UPDATE record never creates a row.
			if (c.getCount() <= 0) {
				return;
			}

			if (c.moveToFirst()) {
				ContentValues newValues = new ContentValues();
				newValues.put(valueCol, value);
				database.update(tablename, newValues, keyCol + "=?", new String[] { key });
			}

		} finally {

			if (c != null) {
				c.close();
			}
		}
	}

	private void deleteRow(String key) {

		String tablename = getTableName();
		String keyCol = getKeyColumn();

		Cursor c = null;
		try {
			// The cursor is closed before delete runs, and an absent key returns early without
			// deleting.
			c = database.query(tablename, null, keyCol + "=?", new String[] { key }, null, null, null);
			if (c.getCount() <= 0) {
				return;
			}
		} finally {

			if (c != null) {
				c.close();
			}
		}
		database.delete(tablename, keyCol + "=?", new String[] { key });
	}

	// Inserts a row for a missing key; for an existing key only the value column is updated.
	private void insertOrUpdate(String key, String value) {
		String tablename = getTableName();
		String keyCol = getKeyColumn();
		String valueCol = getValueColumn();

		Cursor c = null;
		try {

			c = database.query(tablename, null, keyCol + "=?", new String[] { key }, null, null, null);
			if (c.getCount() <= 0) {
				ContentValues newValues = new ContentValues();
				newValues.put(valueCol, value);
				newValues.put(keyCol, key);
				database.insert(tablename, null, newValues);
			}
			// After an insert, the cursor is still the empty pre-insert result, so moveToFirst is
			// false and no second write happens.
			if (c.moveToFirst()) {
				ContentValues newValues = new ContentValues();
				newValues.put(valueCol, value);
				database.update(tablename, newValues, keyCol + "=?", new String[] { key });
			}
		} finally {
			if (c != null) {
				c.close();
			}

		}
	}

	/**
	 * Deletes every row of the table and returns the value SQLiteDatabase.delete reports.
	 */
	public int clearAll() {
		String tablename = getTableName();
		return database.delete(tablename, null, null);
	}

	public void applyChanges(ArrayList changes) {
		// A null or empty list returns before any transaction is opened.
		if (changes == null || changes.size() == 0)
			return;

		// One transaction covers the whole batch. If any record throws, endTransaction runs
		// without setTransactionSuccessful and every earlier change in the batch is rolled back.
		database.beginTransaction();
		try {
		for (ContactJsonRecord r : (ArrayList<ContactJsonRecord>) changes) {
			String key = r.value;
			String value = r.name;
			ContactAction act = r.action;

			// Any action other than ADD, DELETE or UPDATE, including null, is skipped.
			if (act == ContactAction.ADD) {
				insertOrUpdate(key, value);
			} else if (act == ContactAction.DELETE) {
				deleteRow(key);
			} else if (act == ContactAction.UPDATE) {
				updateField(key, value);
			}
		}
		database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}


	public boolean isLionUser(String key) {
		Cursor c = null;
		try {
		    c = database.query(getTableName(), null, getKeyColumn() + "=?", new String[] { key }, null, null, null);
			// No matching row gives false. Otherwise only the first match's lion_tag is read, and
			// only 1 counts as true.
			if(!c.moveToFirst()){
				return false;
			}
			int isLion = c.getInt(c.getColumnIndex("lion_tag")); 
			return isLion == 1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public void setLionUser(String key,boolean isLion){
		
		String tablename = getTableName();
		String keyCol = getKeyColumn();
		
		com.tormerio.log.Logger2.debug("markLionUser(" + key +", "+isLion+") + \r" +
				"in table : " + tablename +", column : "+keyCol);
		Cursor c = null;
		try {

			c = database.query(tablename, null, keyCol + "=?", new String[] { key }, null, null, null);

			// Only an existing row is flagged; a missing key stays absent rather than being
			// inserted. true stores 1 and false stores 0.
			if (c.moveToFirst()) {
				ContentValues newValues = new ContentValues();
				int tag = isLion?1:0;
				newValues.put("lion_tag", tag);
				database.update(tablename, newValues, keyCol + "=?", new String[] { key });
			}
		} finally {
			if (c != null) {
				c.close();
			}

		}
	}

	public ArrayList getLionUsers() {
		ArrayList emails = new ArrayList();
		Cursor c = null;

		try {

			// Returns key-column values, not the value column, for rows whose lion_tag is 1. When
			// no row matches, the result is an empty list, never null.
			c = database.query(getTableName(), null, "lion_tag=1", null, null, null, null);

			if (c == null || c.getCount() == 0) {
				return emails;
			}
			while (c.moveToNext()) {
				String email = c.getString(c.getColumnIndex(getKeyColumn()));
				emails.add(email);
			}
			return emails;
		} finally {

			if (c != null) {
				c.close();
			}
		}
	}

}
