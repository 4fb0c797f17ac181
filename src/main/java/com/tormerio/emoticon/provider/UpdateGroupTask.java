/*
 * Upserts this group's row in sticker_group from the provider's GroupConfig, matching on format
 * version and group name. A new version of the same group therefore gets its own row.
 */
package com.tormerio.emoticon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tormerio.d.b.b.sqlite.StickerDatabase;

class UpdateGroupTask implements Runnable {
	final StickerProvider provider;

	UpdateGroupTask(StickerProvider provider) {
		this.provider = provider;
	}

	public void run() {
		// Declared outside the try so finally can close it; it stays null if toContentValues or
		// the query throws.
		Cursor cursor = null;
		try {

			ContentValues values = provider
					.toContentValues(provider.groupConfig);
			// Both values are bound as parameters rather than written into the SQL text.
			String whereClause = String.format("%s=? and %s=?", "formatVersion",
					"groupName");
			String[] whereCondition = new String[] {
					provider.groupConfig.getFormatVersion(),
					provider.groupConfig.getGroupName(), };
			cursor = StickerProvider.stickerDatabase.query("sticker_group",
					StickerDatabase.GROUP_COLUMNS, whereClause, whereCondition);
			// An existing row receives all the config values; otherwise a new row is inserted. Any
			// error is logged.
			if (cursor.moveToFirst()) {
				StickerProvider.stickerDatabase.update("sticker_group", values,
						whereClause, whereCondition, null, null);
			} else {
				StickerProvider.stickerDatabase.insert("sticker_group", values,
						null, null);
			}

		} catch (Exception e) {
			Log.e("UpdateGroupTask", "Failed to write sticker_group row", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
