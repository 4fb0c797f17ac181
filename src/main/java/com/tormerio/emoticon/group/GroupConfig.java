/*
 * Builds one emoticon group's settings from the config.plist under the entry's resource path.
 * Fields are filled once in the constructor and exposed through read-only getters. Providers read
 * these values to stamp each emoticon with version, type, index and group name. The sticker code
 * copies the same values into database rows. Icons are loaded on each call from the path named
 * inside the plist, not from the entry's path.
 */
package com.tormerio.emoticon.group;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.EmoticonUtils;

import java.util.Map;

public class GroupConfig {
	private int groupIndex = 0;
	private String formatVersion = "";
	private String groupName = "";
	private String displayName = "";
	private EmoticonGroupType emoticonType;
	private String resourcePath = "";
	private int pageRow = 2;
	private int pageColumn = 4;
	/**
	 * Integer.MAX_VALUE means no limit, so a recent list keeps every entry unless the plist sets
	 * Capacity.
	 */
	private int capacity = Integer.MAX_VALUE;
	private boolean deleteButton = false;

	/**
	 * Kept so the icon getters can load drawables after construction.
	 */
	private Context context;

	public GroupConfig(Context context, GroupEntry entry) {
		super();
		
		this.context = context;

		Map configData = EmoticonUtils.loadMapFromAssets(this.context, entry.resourcePath + "config.plist");
		// With no plist data every field keeps its default, for example rows 2, columns 4 and a
		// null emoticon type. Even the group index stays 0, because it is only copied below.
		if (configData == null || configData.isEmpty())
			return;

		// The index comes from the entry, not from the plist.
		this.groupIndex = entry.groupIndex;
		this.formatVersion = EmoticonUtils.getString(configData, "FormatVersion");
		this.groupName = EmoticonUtils.getString(configData, "GroupName");
		this.displayName = EmoticonUtils.getString(configData, "DisplayName");
		this.emoticonType = EmoticonGroupType.fromCode(EmoticonUtils.getInt(configData, "EmoticonType"));
		this.resourcePath = EmoticonUtils.getString(configData, "ResourcePath");
		this.pageRow = EmoticonUtils.getInt(configData, "PageRow");
		this.pageColumn = EmoticonUtils.getInt(configData, "PageColumn");
		// When present, replaces the MAX_VALUE default; RecentEmoticonProvider trims its list to this size.
		if (configData.containsKey("Capacity"))
			this.capacity = EmoticonUtils.getInt(configData, "Capacity");
		this.deleteButton = EmoticonUtils.getBoolean(configData, "DeleteButton");
	}

	public int getGroupIndex () { return this.groupIndex; }	
	public String getFormatVersion () { return this.formatVersion; }
	public String getGroupName () { return this.groupName; }
	public String getDisplayName () { return this.displayName; }
	public EmoticonGroupType getEmoticonType () { return this.emoticonType; }
	public int getPageRow() { return this.pageRow; }
	public int getPageColumn() { return this.pageColumn; }
	public int getCapacity() { return this.capacity; }
	public boolean isDeleteButton() { return this.deleteButton; }
	
	/**
	 * Each call loads the image again; nothing is cached here.
	 */
	public Drawable getIcon () { return EmoticonUtils.loadDrawable(this.context, this.resourcePath + "icon.png", true); }
	public Drawable getSelectedIcon() { return EmoticonUtils.loadDrawable(this.context, this.resourcePath + "icon_selected.png", true); }
}
