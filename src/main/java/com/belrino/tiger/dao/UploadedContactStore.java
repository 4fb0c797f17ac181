/*
 * Records which contacts and phone numbers have been uploaded, in hitalk_uploaded_contacts.
 * applyChanges replays a list of ContactDelta objects in one transaction: ADD inserts a row,
 * UPDATE reads the stored row back as a ContactSnapshot, applies the delta and rewrites it, and
 * DELETE removes the row. loadAll reads every row into snapshots keyed by contact_id, and clearAll
 * empties the table. Numbers are joined by joinNumbers on the way in and split on commas on the
 * way out.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormerio.log.Logger2;
import com.belrino.tiger.contacts.ContactAction2;
import com.belrino.tiger.contacts.ContactDelta;
import com.belrino.tiger.contacts.ContactSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Phone numbers are stored as one comma-separated string per contact.
 */
public class UploadedContactStore {

	private static UploadedContactStore instance = null;

	private SQLiteDatabase database;

	private UploadedContactStore() {
		this.database = DatabaseHelper.getInstance().getWritableDatabase();
	}

	public static UploadedContactStore getInstance() {
		if (instance == null) {
			instance = new UploadedContactStore();
		}

		return instance;
	}

	/**
	 * Returns null when no row has this id, and updateContact then skips the delta.
	 */
	private ContactSnapshot findContact(long contactId) {
		ContactSnapshot snapshot = null;
		Cursor cursor = null;

		try {
			cursor = database.query("hitalk_uploaded_contacts", null, "contact_id=?",
					new String[] { Long.toString(contactId) }, null, null, null);
			int idIndex = cursor.getColumnIndex("contact_id");
			int nameIndex = cursor.getColumnIndex("name");
			int phonesIndex = cursor.getColumnIndex("numbers");

			if (cursor.moveToFirst()) {
				long id = cursor.getLong(idIndex);
				String name = cursor.getString(nameIndex);
				String numbers = cursor.getString(phonesIndex);
				snapshot = new ContactSnapshot(id, name);
				// Splitting the stored string rebuilds the list, so "111,222" gives the phones
				// "111" and "222".
				for (String number : numbers.split(",")) {
					snapshot.getPhones().add(number);
				}
			}
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}

		return snapshot;
	}

	private String joinNumbers(ArrayList<String> numbers) {
		StringBuilder builder = new StringBuilder();
		Iterator<String> iterator = numbers.iterator();
		// A comma is added only while another number follows, so ["111","222"] gives "111,222",
		// and an empty list gives "", which still meets the NOT NULL constraint.
		while (iterator.hasNext()) {
			builder.append(iterator.next());
			if (iterator.hasNext()) {
				builder.append(",");
			}
		}

		return builder.toString();
	}

	static void createTable(SQLiteDatabase database) {
		String sql = "CREATE TABLE IF NOT EXISTS hitalk_uploaded_contacts (contact_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name TEXT NOT NULL, "
				+ "numbers TEXT NOT NULL);";
		database.execSQL(sql);
	}

	private void insertContact(ContactDelta change) {
		ContentValues values = new ContentValues();
		// contact_id comes from the delta rather than from AUTOINCREMENT, and a new contact stores
		// only its addedPhones.
		values.put("contact_id", change.contactId);
		values.put("name", change.name);
		values.put("numbers", joinNumbers(change.addedPhones));

		database.insert("hitalk_uploaded_contacts", null, values);
	}

	private void updateContact(ContactDelta change) {
		// The stored snapshot takes in the delta, and then the whole row, joined numbers included,
		// is written back.
		ContactSnapshot contact = findContact(change.contactId);
		if (contact != null) {
			contact.applyChange(change);
			ContentValues values = new ContentValues();
			values.put("contact_id", contact.getId());
			values.put("name", contact.getName());
			values.put("numbers", joinNumbers(contact.getPhones()));

			database.update("hitalk_uploaded_contacts", values, "contact_id=?", new String[] { Long.toString(contact.getId()) });
		}
	}

	private void deleteContact(ContactDelta change) {
		database.delete("hitalk_uploaded_contacts", "contact_id=?", new String[] { Long.toString(change.contactId) });
	}

	public void applyChanges(LinkedList<ContactDelta> changes) {
		database.beginTransaction();
		try {
			// Deltas are applied in list order, so an ADD followed by an UPDATE for the same id
			// sees the inserted row. Actions other than ADD, UPDATE and DELETE are ignored.
			for (ContactDelta change : changes) {
				if (ContactAction2.ADD == change.action) {
					insertContact(change);
				} else if (ContactAction2.UPDATE == change.action) {
					updateContact(change);
				} else if (ContactAction2.DELETE == change.action) {
					deleteContact(change);
				}
			}

			// This line runs only when no delta threw; otherwise endTransaction rolls back every
			// change in the list.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public int clearAll() {
		// Returns the number of rows removed.
		return database.delete("hitalk_uploaded_contacts", null, null);
	}

	public HashMap<Long, ContactSnapshot> loadAll() {
		long start = System.currentTimeMillis();

		HashMap<Long, ContactSnapshot> result = new HashMap<Long, ContactSnapshot>();
		Cursor cursor = null;
		try {
			cursor = database.query("hitalk_uploaded_contacts", null, null, null, null, null, null);
			int idIndex = cursor.getColumnIndex("contact_id");
			int nameIndex = cursor.getColumnIndex("name");
			int phonesIndex = cursor.getColumnIndex("numbers");

			while (cursor.moveToNext()) {
				long id = cursor.getLong(idIndex);
				String name = cursor.getString(nameIndex);
				String numbers = cursor.getString(phonesIndex);
				ContactSnapshot snapshot = new ContactSnapshot(id, name);
				for (String number : numbers.split(",")) {
					snapshot.getPhones().add(number);
				}

				result.put(id, snapshot);
			}
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}

		// Logs how long the load took, in milliseconds.
		long now = System.currentTimeMillis();
		Logger2.debug("getUploadNumberNames time=" + (now - start));
		return result;
	}
}
