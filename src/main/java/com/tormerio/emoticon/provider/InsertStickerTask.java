/*
 * Writes one sticker's row into the shared sticker table. The task looks the name up and updates
 * the row if found, otherwise inserts it. Any error is printed and the task ends without retrying.
 */
package com.tormerio.emoticon.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.tormerio.d.b.b.sqlite.StickerDatabase;
import com.tormerio.emoticon.view.Emoticon;

class InsertStickerTask implements Runnable {
	private final Emoticon emoticon;
	final StickerProvider provider;

	InsertStickerTask(StickerProvider provider, Emoticon emoticon) {
		this.provider = provider;
		this.emoticon = emoticon;
	}

	public void run() {
		try {
			ContentValues values = provider.toStickerValues(emoticon);
			// The match is on stickerName only, so a sticker with the same name in another group
			// updates that existing row and sets its groupID to this provider's group.
			String whereClause = String.format("%s=? ", "stickerName");
			String[] whereCondition = new String[] { String
					.valueOf(emoticon.getName()), };
			Cursor cursor = StickerProvider.stickerDatabase.query("sticker",
					StickerDatabase.STICKER_COLUMNS, whereClause,
					whereCondition);
			try {
				if (cursor.moveToFirst()) {
					StickerProvider.stickerDatabase.update("sticker", values,
							whereClause, whereCondition, null, null);
				} else {
					StickerProvider.stickerDatabase.insert("sticker", values,
							null, null);
				}

				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
