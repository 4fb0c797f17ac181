/*
 * Keeps pending invitations in the inviting_contacts table and hands them out oldest-first, like a
 * queue. getFirstInvite reads the row with the smallest _id without removing it, and
 * deleteFirstInvite removes that same row, so a caller reads and then deletes to consume one
 * invitation. clearInvites empties the queue. All methods share one writable handle, taken from
 * DatabaseHelper when the singleton is built.
 */
package com.belrino.tiger.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.Invitation;
import com.belrino.tiger.api.InviteType;

public class InvitingContactStore {
	private static InvitingContactStore instance;
	private SQLiteDatabase database;

	private InvitingContactStore() {
		this.database = DatabaseHelper.getInstance().getWritableDatabase();
	}

	/**
	 * Being synchronized means concurrent first calls build only one store and one database
	 * handle.
	 */
	public synchronized static InvitingContactStore getInstance() {
		if (instance == null) {
			instance = new InvitingContactStore();
		}

		return instance;
	}

	static void createTable(SQLiteDatabase database) {
		// This class creates the sender and data1 to data3 columns but never reads them.
		String sql = "CREATE TABLE IF NOT EXISTS " + "inviting_contacts" + " (" + "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + "sender" + " TEXT," + "receiver" + " TEXT," + "content" + " TEXT,"
				+ "type" + " INTEGER," + "data1" + " TEXT," + "data2" + " TEXT," + "data3" + " TEXT" + ");";
		database.execSQL(sql);
	}

	public Invitation getFirstInvite() {
		Invitation invitation = null;
		Cursor cursor = null;

		Logger2.info("getFirstInviteInfo()");

		try {
			// Ordering by _id with a limit of "1" selects the lowest id, which under AUTOINCREMENT
			// is the earliest inserted row still present.
			cursor = database.query("inviting_contacts", null, null, null, null, null, BaseColumns._ID, "1");
			if (cursor == null) {
				return invitation;
			}
			Logger2.info("getFirstInviteInfo(), cursor size = " + cursor.getCount() + ", cursor column count = "
					+ cursor.getColumnCount());

			if (cursor.moveToFirst()) {
				invitation = new Invitation();
				invitation.invitee = cursor.getString(cursor.getColumnIndex("receiver"));
				// A stored type of 0 maps to INFORM, and any other integer, such as 1 or 5, maps
				// to INVITE.
				invitation.type = (cursor.getInt(cursor.getColumnIndex("type")) == 0) ? InviteType.INFORM
						: InviteType.INVITE;
				invitation.message = cursor.getString(cursor.getColumnIndex("content"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return invitation;
	}

	public int deleteFirstInvite() {
		int row = 0;
		Logger2.info("deleteFirst()");

		long id = 0;
		Cursor cursor = null;
		try {
			// This repeats the read query, so the row deleted is the one getFirstInvite would
			// return.
			cursor = database.query("inviting_contacts", null, null, null, null, null, BaseColumns._ID, "1");
			if (cursor == null) {
				return row;
			}
			if (cursor.moveToFirst()) {
				id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
			} else {
				return row;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The cursor is already closed here, and the result is the deleted row count: 1 when a row
		// was found, since an empty table returned 0 above.
		row = database.delete("inviting_contacts", BaseColumns._ID + " = ?", new String[] { Long.toString(id) });
		return row;
	}

	public void clearInvites() {
		database.delete("inviting_contacts", null, null);
	}
}
