/*
 * Manages a downloaded sticker group kept on disk and in a shared StickerDatabase. At construction
 * it replaces the asset list with the sticker rows saved for this group index. After a download,
 * onDownloaded unpacks the archive, and loadStickers reads the names from config.plist and adds
 * any new emoticons. loadStickers then queues writes of the group row and every sticker row
 * through runOnWorker.
 */
package com.tormerio.emoticon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tormerio.d.b.b.sqlite.StickerDatabase;
import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.data.model.DownloadStatus;
import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.emoticon.group.GroupEntry;
import com.tormerio.emoticon.view.Emoticon;
import com.tormerio.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StickerProvider extends EmoticonProvider {

	/**
	 * Static and created by the first provider, so all sticker providers share one database
	 * object; the tasks reach it through this field.
	 */
	static StickerDatabase stickerDatabase;

	public StickerProvider(Context context, GroupEntry groupEntry,
			GroupConfig groupConfig) {
		super(context, groupEntry, groupConfig);

		if (stickerDatabase == null) {
			stickerDatabase = new StickerDatabase(context);
		}

		// Replaces the list the base constructor built from datasource.plist.
		emoticons = queryStickers();
	}

	/**
	 * Maps every config value to a sticker_group column; the delete-button flag is stored as 1 or
	 * 0.
	 */
	ContentValues toContentValues(GroupConfig groupConfig) {
		ContentValues values = new ContentValues();
		values.put("groupName", groupConfig.getGroupName());
		values.put("groupIndex", groupConfig.getGroupIndex());
		values.put("emoticonType", groupConfig.getEmoticonType().code);
		values.put("formatVersion", groupConfig.getFormatVersion());
		values.put("displayName", groupConfig.getDisplayName());
		values.put("max_row", groupConfig.getPageRow());
		values.put("max_column", groupConfig.getPageColumn());
		values.put("capacity", groupConfig.getCapacity());
		values.put("show_delete_button", groupConfig.isDeleteButton() ? 1 : 0);

		return values;
	}

	private Emoticon cursorToEmoticon(Cursor cursor) {
		// Resets resourcePath to the on-disk sticker folder for each row. The group id is set to
		// the display name here and in loadStickers, while the base class uses the group name.
		this.resourcePath = getStickerDir().getPath() + "/";
		Emoticon emoticon = new Emoticon();
		emoticon.setUseAssets(false);
		emoticon.setBasePath(this.resourcePath);
		emoticon.setVersion(groupConfig.getFormatVersion());
		emoticon.setType(groupConfig.getEmoticonType().code);
		emoticon.setName(cursor.getString(cursor
				.getColumnIndex("stickerName")));
		emoticon.setIndex(groupConfig.getGroupIndex());
		emoticon.setGroupId(groupConfig.getDisplayName());
		emoticon.setAction(DownloadStatus.DownloadSuccess.code);
		return emoticon;
	}

	void insertSticker(final Emoticon emoticon) {
		stickerDatabase.runOnWorker(new InsertStickerTask(this, emoticon));
	}

	void insertStickers(final ArrayList emoticons) {
		stickerDatabase.runOnWorker(new InsertStickersTask(this, emoticons));
	}

	/**
	 * groupID comes from the entry's index, which GroupConfig also copies when its plist loads, so
	 * it then matches the filter in queryStickers.
	 */
	final ContentValues toStickerValues(final Emoticon emoticon) {

		ContentValues values = new ContentValues();
		values.put("groupID", groupEntry.groupIndex);
		values.put("stickerName", emoticon.getName());
		return values;
	}

	private ArrayList queryStickers() {
		ArrayList list = new ArrayList();

		// With group index 5 this yields "groupID=5 ".
		String whereClause = String.format(Locale.US, "%s=%s ", "groupID",
				groupConfig.getGroupIndex());
		Cursor cursor = stickerDatabase.query("sticker",
				StickerDatabase.STICKER_COLUMNS, whereClause, null, null, null,
				null);
		try {
			// An error while reading a row ends the loop silently and keeps the rows read so far;
			// finally closes the cursor.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				list.add(cursorToEmoticon(cursor));
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	private void refreshStickers() {
		updateGroup();
		insertStickers(emoticons);
	}

	private void updateGroup() {
		stickerDatabase.runOnWorker(new UpdateGroupTask(this));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ArrayList readStickerNames() {
		Map data = EmoticonUtils.loadMapFromFile(getStickerDir() + "/config.plist");
		ArrayList list = new ArrayList();
		if (data != null) {
			List items = null;
			try {
				items = (List) data.get("Items");
			} catch (Exception e) {
			}

			if (items != null) {
				for (Iterator it = items.iterator(); it.hasNext();) {
					Map item = (Map) it.next();

					// Names are stored without the archive suffix, so "cat.zip" becomes "cat".
					list.add(item.get("EmoticonName").toString().replace(".zip", ""));
				}
			}
		}

		return list;
	}

	private File getStickerDir() {
		File stickerRootDir = EmoticonUtils.getEmoticonDir(context);
		// For format version 2 the folder is the emoticon directory plus /Sticker/v2, created if
		// absent.
		File stickerDir = new File(
				stickerRootDir + "/Sticker/v" + groupConfig.getFormatVersion());

		if (!stickerDir.exists())
			stickerDir.mkdirs();

		return stickerDir;
	}

	@Override
	public void onDownloaded(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			// The download is unpacked into its own folder. Each listed sticker's nested zip is
			// then unpacked into a folder of the same name beside it.
			if (EmoticonUtils.unzipFile(file.getPath(), file.getParent(), true)) {
				@SuppressWarnings("unchecked")
				ArrayList items = readStickerNames();
				String path = file.getParent() + "/";
				File baseDir = file.getAbsoluteFile().getParentFile();
				for (Iterator it = items.iterator(); it.hasNext();) {
					String stickerName = it.next().toString();
					// Names that resolve outside the download's folder, for example through "../",
					// are skipped before unzipping.
					if (!isInsideDir(baseDir, new File(path + stickerName))
							|| !isInsideDir(baseDir, new File(path + stickerName + ".zip")))
						continue;
					EmoticonUtils.unzipFile(path + stickerName + ".zip", path
							+ stickerName + "/", true);
				}
			}
		}
		// Runs even when the file is missing or the unzip fails, so the list is rebuilt from
		// whatever config.plist is on disk.
		loadStickers();
	}

	private static boolean isInsideDir(File dir, File target) {
		if (dir == null)
			return false;
		try {
			// The trailing separator keeps a sibling such as /a/stickers2 from matching the base
			// /a/stickers. Any IOException counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void loadStickers() {
		this.resourcePath = getStickerDir().getPath() + "/";

		ArrayList items = readStickerNames();
		if (items != null) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				String name = it.next().toString();
				Emoticon emoticon = new Emoticon();
				emoticon.setUseAssets(false);
				emoticon.setBasePath(this.resourcePath);
				emoticon.setVersion(this.groupConfig.getFormatVersion());
				emoticon.setType(this.groupConfig.getEmoticonType().code);
				emoticon.setName(name);
				emoticon.setIndex(this.groupConfig.getGroupIndex());
				emoticon.setGroupId(this.groupConfig.getDisplayName());
				emoticon.setAction(DownloadStatus.DownloadSuccess.code);
				// contains relies on Emoticon.equals, so stickers already in the list are not
				// added twice.
				if (!emoticons.contains(emoticon))
					emoticons.add(emoticon);
			}
			Logger2.log("the total number of sticker icons is: "+emoticons.size());
			// Writes the whole list, including entries read from the database, not only the new
			// ones.
			refreshStickers();
		}
	}
}
