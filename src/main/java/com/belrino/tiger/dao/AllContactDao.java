/*
 * Keeps one app-wide table, all_contacts, that puts local phone contacts, Gmail/Talk contacts and
 * bare "dummy" entries (a number or address with no backing contact) into a single list. Each row
 * points at its source row through related_id, while data1 holds a 0/1 lion-user flag and data2 a
 * 0/1 favourite flag. Save, change and mark methods write rows, and some of them then tell
 * registered ContactChangeListener objects through the notify helpers. The get and find methods
 * read rows, joining local_contacts and gmail_contacts where needed, and turn each row into a
 * typed contact object through buildContact. All access goes through the single instance returned
 * by getInstance and its one shared database handle.
 */
package com.belrino.tiger.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ContactChangeListener;
import com.belrino.tiger.api.ContactChangeType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.contacts.ContactBase;
import com.belrino.tiger.contacts.DummyContact;
import com.belrino.tiger.contacts.GmailContact;
import com.belrino.tiger.contacts.PhoneContact;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.CallLogListenerList;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AllContactDao {
	/**
	 * Lazily created singleton; getInstance is synchronized so concurrent first calls still build
	 * only one.
	 */
	private static AllContactDao instance;
	/**
	 * Handle taken once in the constructor and shared by every read and write below.
	 */
	private SQLiteDatabase database;
	/**
	 * Listeners told about changes; entries added or removed through addListener and
	 * removeListener.
	 */
	private CallLogListenerList listeners;
	/**
	 * Projection for the three-table join. The aliases name all_contacts, or local_contacts for
	 * photo_uri, where joined tables share a column name, so buildContact can look each one up by
	 * a single plain name.
	 */
	private static final String[] ALL_CONTACT_COLUMNS = {
		"contact_type",
		"all_contacts.account_id AS account_id",
		"all_contacts._id AS _id",
		"all_contacts.display_name AS display_name",
		"all_contacts.data1 AS data1",
		"all_contacts.data2 AS data2",
		"related_id",
		"photo_id",
		"local_contacts.data1 AS photo_uri",
		"sort_key",
		"bare_jid"
	};
	
	private AllContactDao() {
		database = DatabaseHelper.getInstance().getReadableDatabase();
		listeners = new CallLogListenerList();
	}
	
	public static synchronized AllContactDao getInstance() {
		if (instance == null) {
			instance = new AllContactDao();
		}
		return instance;
	}
	
	/**
	 * Builds a contact from the current cursor row according to contact_type. It returns null for
	 * a Talk contact whose related row GmailContactDao reports as pending, and for any type code
	 * other than dummy, local or Talk.
	 */
	private ContactBase buildContact(Cursor cursor) {
		ContactBase contact = null;
		int type = cursor.getInt(cursor.getColumnIndex("contact_type"));
		int accountId = cursor.getInt(cursor.getColumnIndex("account_id"));
		long appId = cursor.getLong(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("display_name"));
		// The flags are stored as 0/1, so only a value of exactly 1 counts as true.
		boolean isLionUser = cursor.getInt(cursor.getColumnIndex("data1")) == 1;
		boolean isFavorite = cursor.getInt(cursor.getColumnIndex("data2")) == 1;
		long relatedId = cursor.getLong(cursor.getColumnIndex("related_id"));
		long photoId = 0;
		String bareJid = null;
		// Some callers query all_contacts alone, with no join. There getColumnIndex returns -1 for
		// photo_id, photo_uri and bare_jid, so these guards leave the defaults of 0 and null in
		// place.
		if (cursor.getColumnIndex("photo_id") >= 0) {
			photoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
		}
		String photoUri = null;
		if (cursor.getColumnIndex("photo_uri") >= 0) {
			photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
		}
		
		if (cursor.getColumnIndex("bare_jid") >= 0) {
			bareJid = cursor.getString(cursor.getColumnIndex("bare_jid"));
		}

		// Dummy contacts get only an app id. Their related id and related name are never set here.
		if (type == ContactType.DUMMY_CONTACT.code) {
			contact = new DummyContact(accountId, name, isLionUser);
			contact.setAppId(appId);
		} else {
			if (type == ContactType.LOCAL_CONTACT.code) {
				contact = new PhoneContact(accountId, name, photoId, photoUri,
						isLionUser, isFavorite);
			} else if (type == ContactType.GTALK_CONTACT.code) {
				// A pending related Talk row leaves contact null, so list callers drop the row.
				if (!GmailContactDao.getInstance()
						.isPending(relatedId)) {
					contact = new GmailContact(accountId, bareJid, name, isLionUser, isFavorite);
				}
			}
			if (contact != null) {
				// The related name is read from sort_key, which holds the display name for Talk
				// rows and the phone number for local rows.
				String relatedName = cursor.getString(cursor
						.getColumnIndex("sort_key"));

				contact.setAppId(appId);
				contact.setRelatedId(relatedId);
				contact.setRelatedName(relatedName);
			}
		}

		return contact;
	}

	/**
	 * Data1 and data2 are TEXT columns that hold 0/1 flags; the readers take them back out with
	 * getInt.
	 */
	static void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS all_contacts ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "related_id INTEGER,"
				+ "account_id INTEGER," + "contact_type INTEGER,"
				+ "display_name TEXT," + "sort_key TEXT,"
				+ "data1 TEXT,"
				+ "data2 TEXT,"
				+ "data3 TEXT" +");");
	}

	/**
	 * Sends onContactAdded with the row id. Save, mark-favourite, single lion-mark and refresh
	 * calls all use this path, and null entries in the list are skipped.
	 */
	private synchronized void notifyListenersAdded(ContactType type, long specificId) {
		for (ContactChangeListener l : (Iterable<ContactChangeListener>) listeners) {
			if (l != null) {
				l.onContactAdded(getChangeType(type), specificId);
			}
		}
	}

	/**
	 * Despite its name, this sends onContactRemoved; deleteContact is its only caller.
	 */
	private synchronized void notifyListenersUpdated(ContactType type, long specificId) {
		for (ContactChangeListener l : (Iterable<ContactChangeListener>) listeners) {
			if (l != null) {
				l.onContactRemoved(getChangeType(type), specificId);
			}
		}
	}

	/**
	 * Sends onContactChanged with no id, used when many rows of one type may have changed at once.
	 */
	private synchronized void notifyListenersCleared(ContactType type) {
		for (ContactChangeListener l : (Iterable<ContactChangeListener>) listeners) {
			if (l != null) {
				l.onContactChanged(getChangeType(type));
			}
		}
	}
	
	/**
	 * Maps a row type to the listener change type. Any other value is logged and falls back to the
	 * local-contact change type.
	 */
	private ContactChangeType getChangeType(ContactType type) {
		ContactChangeType ret = ContactChangeType.LOCAL_CONTACT_CHANGE;
		switch (type) {
		case DUMMY_CONTACT:
			ret = ContactChangeType.DUMMY_CONTACT_CHANGE;
			break;
		case LOCAL_CONTACT:
			ret = ContactChangeType.LOCAL_CONTACT_CHANGE;
			break;
		case GTALK_CONTACT:
			ret = ContactChangeType.GMAIL_CONTACT_CHANGE;
			break;
		 default:
	            Logger2.error("getChangeType" + "(" + type.name() + "), error!");
		}
		return ret;
	}

	/**
	 * Removes every Talk row for one account and notifies listeners whether or not any row was
	 * deleted; returns the count removed.
	 */
	public int deleteGtalkContacts(long account) {
		int aff = database.delete("all_contacts", "account_id =? and contact_type =? ",
				new String[] { String.valueOf(account), String.valueOf(ContactType.GTALK_CONTACT.code) });
		notifyListenersCleared(ContactType.GTALK_CONTACT);
		return aff;
	}

	/**
	 * Reads the row's type before deleting, because the row is gone afterwards and the
	 * notification needs the type. Returns 0 when no row has that id, and listeners hear nothing
	 * unless notify is set and a row was actually removed.
	 */
	public int deleteContact(long id, boolean notify) {
		int ret = 0;
		Cursor cursor = null;
		try {
			cursor = database.query("all_contacts",
					new String[] { "contact_type" }, "_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (cursor.moveToFirst()) {
				ContactType type = ContactType.fromCode(cursor.getInt(0));
				ret = database.delete("all_contacts", "_id=" + id, null);
				if (notify && ret > 0) {
					notifyListenersUpdated(type, id);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * Builds a quoted IN list and removes only local-contact rows. For related ids 3 and 7 the
	 * clause becomes related_id IN ('3','7') and contact_type= followed by the local type code.
	 */
	public int deleteByRelatedIds(List relatedIds) {
		String where = "related_id IN (";
		Iterator it = relatedIds.iterator();
		if (it.hasNext()) {
			where += "'";
			where += it.next();
			where += "'";
		}
		while (it.hasNext()) {
			where += ",";
			where += "'";
			where += it.next();
			where += "'";
		}

		where += ")";
		where += " and ";
		where += "contact_type";
		where += "=";
		where += ContactType.LOCAL_CONTACT.getCode();

		return database.delete("all_contacts", where, null);
	}

	/**
	 * Returns the _id of the first row matching the related id and type, or -1 when none exists;
	 * every -1 check in this class relies on that sentinel.
	 */
	public long findContactId(long relatedId, ContactType type) {
		long id = -1;
		Cursor cursor = null;
		try {
			cursor = database.query("all_contacts", new String[] { "_id" },
					"related_id=? and contact_type=?", new String[] {
							String.valueOf(relatedId), String.valueOf(type.code) }, null,
					null, null);
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return id;
	}

	/**
	 * Inserts or updates the Talk row for a related id. An update leaves data1 and data2 as they
	 * were, while a new row starts both flags at 0 and writes the new id back into the contact.
	 * Returns the row id; insert gives -1 if it fails.
	 */
	public long saveGmailContact2(GmailContact contact, boolean notify) {
		ContentValues values = new ContentValues();
		values.put("related_id", contact.getRelatedId());
		values.put("account_id", contact.getLocalId());
		values.put("display_name", contact.getName());
		values.put("sort_key", contact.getName());
		values.put("contact_type", ContactType.GTALK_CONTACT.code);

		long id = findContactId(contact.getRelatedId(), ContactType.GTALK_CONTACT);
		if (id != -1) {
			database.update("all_contacts", values, "_id=" + id, null);
		} else {
			values.put("data1", 0);
			values.put("data2", 0);
			id = database.insert("all_contacts", null, values);
			contact.setAppId(id);
		}
		Logger2.debug("saveGmailContact() id = " + id + ", gmail = " + contact.getName());
		values.clear();
		if (notify) {
			notifyListenersAdded(ContactType.GTALK_CONTACT, id);
		}
		return id;
	}

	/**
	 * Same insert-or-update pattern for a local contact, but sort_key is filled with the phone
	 * number instead of the name, and the new row id is only returned, not stored on the contact.
	 */
	public long savePhoneContact(PhoneContact contact, boolean notify) {
		ContentValues values = new ContentValues();
		values.put("related_id", contact.getRelatedId());
		values.put("account_id", contact.getLocalId());
		values.put("display_name", contact.getName());
		values.put("sort_key", contact.getNumber());
		values.put("contact_type", ContactType.LOCAL_CONTACT.code);
		long id = findContactId(contact.getRelatedId(), ContactType.LOCAL_CONTACT);
		if (id != -1) {
			database.update("all_contacts", values, "_id=" + id, null);
		} else {
			values.put("data1", 0);
			values.put("data2", 0);
			id = database.insert("all_contacts", null, values);
		}
		values.clear();
		if (notify) {
			notifyListenersAdded(ContactType.LOCAL_CONTACT, id);
		}
		return id;
	}

	/**
	 * A name without "@" is treated as a phone number and normalized before both the lion lookup
	 * and the stored display name, so lookups with other spellings of the same number hit the same
	 * row.
	 */
	public long saveDummyContact(String name) {
		boolean isLionUser = false;
		if (!name.contains("@")) {
			name = PhoneNumberUtils.normalizeNumber(name);
			isLionUser = AbstractUserListDao.getInstance().isLionUser(name);
		} else {
			isLionUser = ExcludedContactsDao.getInstance().isLionUser(name) || UploadedEmailTable.getInstance().isLionUser(name);
		}
		long id = -1;

		Logger2.debug("saveDummyContact(" + name + "), is lion user = " + isLionUser);

		Cursor cursor = null;
		try {
			// An existing dummy row is returned as it is; the lion status computed above is
			// written only when a new row is inserted, and no listener is told either way.
			cursor = database.query("all_contacts",
					new String[] { "_id" }, "display_name = ? and contact_type=" + ContactType.DUMMY_CONTACT.code,
					new String[] { name + "" }, null, null, null);
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			} else {
				ContentValues values = new ContentValues();
				values.put("contact_type", ContactType.DUMMY_CONTACT.code);
				values.put("display_name", name);
				values.put("sort_key", name);
				values.put("data1", isLionUser);
				id = database.insert("all_contacts", null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * Sets the lion flag on every row with this related id and type. When any row changed,
	 * listeners get the id of the first such row as found by findContactId.
	 */
	public void markLionUser2(long relatedId, ContactType type, boolean isLionUser) {
		Logger2.debug("markLionUser(relatedId=" + relatedId + ", " + type.name() + ", " + isLionUser + ")");
		ContentValues values = new ContentValues();
		values.put("data1", isLionUser?1:0);
		int updatedCount = database.update("all_contacts", values,
				"related_id=? and contact_type=?",
				new String[] { String.valueOf(relatedId), String.valueOf(type.getCode()) });
		if (updatedCount > 0) {
			notifyListenersAdded(type, findContactId(relatedId, type));
		}
		Logger2.debug("markLionUser(), updatedCount = " + updatedCount);
	}

	/**
	 * Turns an existing row, usually a dummy, into a Talk row in place, keeping its _id; data1 is
	 * reset to 0 and data2 is kept. Passing -1, the not-found value from findContactId, does
	 * nothing, and no listener is told.
	 */
	public void changeDummyToGmailContact(long id, GmailContact gmail) {
		if (id != -1) {
			ContentValues values = new ContentValues();
			values.put("related_id", gmail.getRelatedId());
			values.put("account_id", gmail.getLocalId());
			values.put("display_name", gmail.getName());
			values.put("sort_key", gmail.getName());
			values.put("contact_type", ContactType.GTALK_CONTACT.code);
			values.put("data1", 0);
			database.update("all_contacts", values, "_id=" + id, null);
			values.clear();
			Logger2.debug("changeDummyToGmailContact() gmail=" + gmail.getName());
		}
	}

	/**
	 * Turns a row back into a dummy keyed by the given number. related_id and account_id are
	 * written as empty strings, and no listener is told.
	 */
	public void changeToDummyContact(long id, String toNumber) {
		ContentValues values = new ContentValues();
		values.put("contact_type", ContactType.DUMMY_CONTACT.code);
		values.put("display_name", toNumber);
		values.put("related_id", "");
		values.put("account_id", "");
		values.put("sort_key", toNumber);
		database.update("all_contacts", values, "_id=" + id, null);
	}

	/**
	 * Clears the lion flag for every row of one type without notifying listeners.
	 */
	public void clearLionTag(ContactType type) {
		ContentValues cv = new ContentValues();
		cv.put("data1", 0);
		int count = database.update("all_contacts", cv, "contact_type=" + type.getCode(), null);
		Logger2.debug("clearLionTag(" + type.name() + "), count=" + count);
	}

	public void addListener(ContactChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Same IN-list building as deleteByRelatedIds, but the type is a parameter and data1 is set.
	 * Listeners get one onContactChanged for the type even when no row was updated.
	 */
	public void markLionUsers(HashSet relatedIds, ContactType type, boolean isLionUser) {
		Logger2.debug("markLionUser(relatedIds.size=" + relatedIds.size() + ", " + type.name() + ", " + isLionUser + ")");
		String where = "related_id IN (";
		Iterator it = relatedIds.iterator();
		if (it.hasNext()) {
			where += "'";
			where += it.next();
			where += "'";
		}

		while (it.hasNext()) {
			where += ",";
			where += "'";
			where += it.next();
			where += "'";
		}

		where += ")";
		where += " and ";
		where += "contact_type";
		where += "=";
		where += type.getCode();

		ContentValues values = new ContentValues();
		values.put("data1", isLionUser?1:0);
		int updatedCount = database.update("all_contacts", values, where, null);
		notifyListenersCleared(type);
		Logger2.debug("markLionUser(), updatedCount=" + updatedCount);
	}

	/**
	 * Looks up one row by _id through the full join. It returns null when the row is missing or
	 * when buildContact rejects it, for example a pending Talk contact.
	 */
	public IContactBase getContact(long id) {
		ContactBase contact = null;
		Cursor cursor = null;
		try {
			cursor = database
					.query("all_contacts LEFT OUTER JOIN local_contacts ON all_contacts.related_id=local_contacts._id "
							 	+ "LEFT OUTER JOIN gmail_contacts ON all_contacts.related_id=gmail_contacts._id",
							ALL_CONTACT_COLUMNS,
							"all_contacts._id=?", new String[] { String.valueOf(id) },
							null, null, null);

			if (cursor.moveToFirst()) {
				contact = buildContact(cursor);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return contact;
	}

	/**
	 * Unlike getContact, this never returns null: on a miss it returns an empty PhoneContact with
	 * only the related id set, whatever type was asked for.
	 */
	public IContactBase getContactByRelatedId(long relatedId,
			ContactType type) {
		ContactBase contact = null;
		Cursor cursor = null;
		try {
			cursor = database
					.query("all_contacts LEFT OUTER JOIN local_contacts ON all_contacts.related_id=local_contacts._id "
								 + "LEFT OUTER JOIN gmail_contacts ON all_contacts.related_id=gmail_contacts._id",
							ALL_CONTACT_COLUMNS,
							"related_id=? and contact_type=?",
							new String[] { String.valueOf(relatedId),
									String.valueOf(type.code) }, null, null,
							null);

			if (cursor.moveToFirst()) {
				contact = buildContact(cursor);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		if (contact == null) {
			contact = new PhoneContact(0, "", 0, null, false, false);
			contact.setRelatedId(relatedId);
		}
		return contact;
	}

	/**
	 * A display without "@" is normalized the same way saveDummyContact stores it, so the lookup
	 * matches stored numbers.
	 */
	public IContactBase findDummyContact(String display) {
		ContactBase contact = null;
		Cursor cursor = null;
		Logger2.debug("AllContactDao", "FindDummyContact(" + display + ")");
		try {
			if (!display.contains("@")) {
				display = PhoneNumberUtils.normalizeNumber(display);
			}
			// Queries all_contacts alone, without the join, so buildContact finds no photo or
			// bare_jid columns; that does not matter for dummy rows.
			cursor = database.query("all_contacts", null,
					"display_name = ? and contact_type=" + ContactType.DUMMY_CONTACT.code,
					new String[] { display + "" }, null, null, null);
			if (cursor.moveToFirst()) {
				contact = buildContact(cursor);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return contact;
	}

	/**
	 * Builds PhoneContact objects inline rather than through buildContact, so local rows come back
	 * in localized sort_key order, that is by phone number, with no pending check.
	 */
	public ArrayList getLocalContacts() {
		ArrayList contacts = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = database.query("all_contacts LEFT OUTER JOIN local_contacts ON all_contacts.related_id=local_contacts._id "
										 + "LEFT OUTER JOIN gmail_contacts ON all_contacts.related_id=gmail_contacts._id",
									ALL_CONTACT_COLUMNS,
									"contact_type=" + ContactType.LOCAL_CONTACT.code, null,
									null, null, "sort_key COLLATE LOCALIZED ASC");

			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("account_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("display_name"));
				boolean isLionUser = cursor
						.getInt(cursor.getColumnIndex("data1")) == 1;
				boolean isFavorite = cursor
						.getInt(cursor.getColumnIndex("data2")) == 1;
				long photoId = cursor.getLong(cursor
						.getColumnIndex("photo_id"));
				String photoUri = cursor.getString(cursor
						.getColumnIndex("photo_uri"));

				PhoneContact contact = new PhoneContact(id, name, photoId,
						photoUri, isLionUser, isFavorite);
				contact.setAppId(cursor.getLong(cursor.getColumnIndex("_id")));
				contact.setRelatedId(cursor.getLong(cursor
						.getColumnIndex("related_id")));
				contact.setRelatedName(cursor.getString(cursor
						.getColumnIndex("sort_key")));
				contacts.add(contact);
			}

			return contacts;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Maps display name to row id for one type. Rows are not ordered, so when two rows share a
	 * name the one the cursor returns last wins.
	 */
	public HashMap getContactIdMap(ContactType type) {
		HashMap ret = new HashMap();
		Cursor cursor = null;
		try {
			cursor = database.query("all_contacts",
					new String[] { "_id", "display_name" },
					"contact_type=?", new String[]{String.valueOf(type.code)},
					null, null, null);

			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String name = cursor.getString(1);
				ret.put(name, id);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * A -1 id returns at once, with no query. The type is read first only so that the added
	 * notification can carry it.
	 */
	public void markFavorite(long id, boolean isFavorite) {
		if (id == -1 ) {
			return;
		}
		Cursor cursor = null;
		try {
			cursor = database.query("all_contacts", 
					new String[]{"contact_type"}, 
					"_id=?", 
					new String[]{String.valueOf(id)}, null, 
					null, null);
			
			if (cursor.moveToFirst()) {
				ContactType type = ContactType.fromCode(cursor.getInt(0));
				ContentValues values = new ContentValues();
				values.put("data2", isFavorite?1:0);
				int count = database.update("all_contacts", values, "_id=" + id, null);
				if (count > 0) {
					notifyListenersAdded(type, id);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void removeListener(ContactChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Matches only rows under the current Talk account id from ProvManager. If several rows match,
	 * the first in sort_key order is used, and null is returned when none match.
	 */
	public GmailContact getGmailContact(long relatedId) {
		GmailContact contact = null;
		long gtalkUtime = ProvManager.peekInstance().getGtalkLocalId();
		Cursor cursor = null;
		try {
			cursor = database.query("all_contacts",
					null,
					"contact_type=? and account_id=? and related_id=?",
					new String[] { String.valueOf(ContactType.GTALK_CONTACT.code),
							String.valueOf(gtalkUtime),
							String.valueOf(relatedId) }, null, null,
					"sort_key COLLATE LOCALIZED ASC");

			if (cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("display_name"));
				boolean isLionUser = cursor.getInt(cursor.getColumnIndex("data1")) == 1;
				boolean isFavorite = cursor.getInt(cursor.getColumnIndex("data2")) == 1;
					
				contact = new GmailContact(gtalkUtime, name, isLionUser, isFavorite);
				contact.setAppId(id);
				contact.setRelatedId(cursor.getLong(cursor.getColumnIndex("related_id")));
				contact.setRelatedName(cursor.getString(cursor.getColumnIndex("sort_key")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contact;
	}

	/**
	 * Get lion contacts currently in the database.
	 */
	public ArrayList getLionContacts() {
		// Rows under the current Talk account or account 0 with the lion flag set, built by
		// buildContact so pending Talk rows and unknown types are dropped.
		long gtalkUtime = ProvManager.peekInstance().getGtalkLocalId();
		ArrayList contacts = new ArrayList();

		Cursor cursor = null;
		try {
			cursor = database
					.query("all_contacts LEFT OUTER JOIN local_contacts ON all_contacts.related_id=local_contacts._id "
									 + "LEFT OUTER JOIN gmail_contacts ON all_contacts.related_id=gmail_contacts._id",
							ALL_CONTACT_COLUMNS,
							"(all_contacts.account_id=? or all_contacts.account_id=? ) and all_contacts.data1= 1",
							new String[] { String.valueOf(gtalkUtime), String.valueOf(0L) },
							null, null, "sort_key COLLATE LOCALIZED ASC");

			while (cursor.moveToNext()) {
				ContactBase contact = buildContact(cursor);
				if (contact != null) {
					contacts.add(contact);
				}
			}

			return contacts;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sets the lion flag by _id alone, without notifying listeners.
	 */
	public void markLionUserById(long id, boolean isLionUser) {
		Logger2.debug("markLionUser(), contact id = " + id
				+ ", is lion user = " + isLionUser);
		ContentValues values = new ContentValues();
		values.put("data1", isLionUser?1:0);

		int updatedCount = database.update("all_contacts", values,
				"_id=?", new String[]{String.valueOf(id)});
		Logger2.debug("markLionUser(), updatedCount = " + updatedCount);
	}

	public ArrayList getFavoriteContacts() {
		// Same account filter as getLionContacts, but it selects rows whose favourite flag, data2,
		// is 1.
		long gtalkUtime = ProvManager.peekInstance().getGtalkLocalId();
		ArrayList contacts = new ArrayList();

		Cursor cursor = null;
		try {
			cursor = database.query(
							"all_contacts LEFT OUTER JOIN local_contacts ON all_contacts.related_id=local_contacts._id "
									 + "LEFT OUTER JOIN gmail_contacts ON all_contacts.related_id=gmail_contacts._id",
							ALL_CONTACT_COLUMNS,
							"(all_contacts.account_id=? or all_contacts.account_id=? ) and all_contacts.data2= 1",
							new String[] {
									String.valueOf(gtalkUtime), String.valueOf(0L) },
							null, null, "sort_key COLLATE LOCALIZED ASC");

			while (cursor.moveToNext()) {
				ContactBase contact = buildContact(cursor);
				if (contact != null) {
					contacts.add(contact);
				}
			}

			return contacts;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns false both for a non-dummy row and for an id with no row.
	 */
	public boolean isDummyContact(long id) {
		Cursor cursor = null;
		try {
			cursor = database.query("all_contacts",
					new String[]{"contact_type"},
					"_id=?",
					new String[]{String.valueOf(id)}, null, null, null);

			if (cursor.moveToFirst()) {
				int type = cursor.getInt(cursor.getColumnIndex("contact_type"));
				return ContactType.DUMMY_CONTACT.code == type;
			}
			
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public ArrayList getAllContacts() {
		// Every row under the current Talk account or account 0, in localized sort_key order; rows
		// that buildContact rejects are skipped.
		long gtalkUtime = ProvManager.peekInstance().getGtalkLocalId();
		ArrayList contacts = new ArrayList();

		Cursor cursor = null;
		try {
			cursor = database.query("all_contacts LEFT OUTER JOIN local_contacts ON all_contacts.related_id=local_contacts._id "
									 	+ "LEFT OUTER JOIN gmail_contacts ON all_contacts.related_id=gmail_contacts._id",
									 ALL_CONTACT_COLUMNS,
									 "all_contacts.account_id=? or all_contacts.account_id=? ",
									 new String[] { String.valueOf(gtalkUtime),
									 		String.valueOf(0L) }, null, null,
									 	"sort_key COLLATE LOCALIZED ASC");

			while (cursor.moveToNext()) {
				ContactBase contact = buildContact(cursor);
				if (contact != null) {
					contacts.add(contact);
				}
			}

			return contacts;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Looks up the Talk row for a related id and announces it as added without changing the
	 * database. When no row exists, listeners receive -1.
	 */
	public void refreshGtalkContact(long localId) {
		long id = findContactId(localId, ContactType.GTALK_CONTACT);
		notifyListenersAdded(ContactType.GTALK_CONTACT, id);
	}
	
	/**
	 * Clears the favourite flag on every row of every type, with no notification.
	 */
	public void clearFavoriteTags() {		
		ContentValues cv = new ContentValues();
		cv.put("data2", 0);
		int count = database.update("all_contacts", cv, null, null);
		Logger2.debug("clearFavoriteTag(), count=" + count);		
		
	}
	
	/**
	 * Clears the lion flag on every row of every type, with no notification; clearLionTag limits
	 * this to one type.
	 */
	public void clearLionTags() {		
		ContentValues cv = new ContentValues();
		cv.put("data1", 0);
		int count = database.update("all_contacts", cv, null, null);
		Logger2.debug("clearLionTag(), count=" + count);		
		
	}
	
	/**
	 * Only sends a Talk-type onContactChanged; no row is touched.
	 */
	public void clearGtalkTags() {
		notifyListenersCleared(ContactType.GTALK_CONTACT);
	}
	
	/**
	 * Only sends a local-type onContactChanged; no row is touched.
	 */
	public void clearLocalTags() {
		notifyListenersCleared(ContactType.LOCAL_CONTACT);
	}
}
