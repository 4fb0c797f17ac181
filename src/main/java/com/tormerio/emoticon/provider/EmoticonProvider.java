/*
 * Turns an asset datasource.plist into the group's list of Emoticon objects at construction.
 * Version, type, index and group name are copied from the GroupConfig onto each one. Subclasses
 * reuse these fields and may replace the list or react to downloads through onDownloaded.
 */
package com.tormerio.emoticon.provider;

import android.content.Context;

import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.EmoticonManager;
import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.emoticon.group.GroupEntry;
import com.tormerio.emoticon.view.Emoticon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class EmoticonProvider {
	protected Context context;
    public EmoticonGroupType emoticonType;
	protected GroupEntry groupEntry;
	protected GroupConfig groupConfig;
	
	protected String resourcePath = "";
	protected String downloadUrl = "";
	/**
	 * Filled by loadDatasource; getEmoticons hands back this same list object, not a copy.
	 */
	protected ArrayList emoticons = new ArrayList();

	public EmoticonProvider(Context context, GroupEntry entry, GroupConfig config) {
		super();
		
		this.context = context;
		this.groupEntry = entry;
		this.groupConfig = config;
		this.emoticonType = config.getEmoticonType ();
		
		// Runs before any subclass constructor body, so a subclass field is still unset if an
		// override of this method reads it.
		this.loadDatasource();
	}
	
	protected void loadDatasource () {		
		Map data = EmoticonUtils.loadMapFromAssets(this.context, this.groupEntry.resourcePath + "datasource.plist");
		
		if (data == null || data.isEmpty())
			return;
		
		this.resourcePath = EmoticonUtils.getString(data, "ResourcePath");
		Map downloadUrlMap = EmoticonUtils.getMap(data, "DownloadUrl");
		if (downloadUrlMap != null) {
			// The URL is picked from the DownloadUrl map by the CDN name that EmoticonManager
			// currently reports.
			this.downloadUrl = downloadUrlMap.get(EmoticonManager.getInstance().getCdnName()).toString();
		}
		
		try {
			// A failure while reading items, such as a non-string name, stops the loop but keeps
			// the emoticons already added.
			ArrayList items = (ArrayList) EmoticonUtils.getList(data, "Items");
			if (items == null)
				return;

			for (Iterator it = items.iterator(); it.hasNext();) {
				String name = (String) it.next();
				Emoticon emoticon = new Emoticon();
				emoticon.setBasePath(this.resourcePath);
				emoticon.setVersion(this.groupConfig.getFormatVersion());
				emoticon.setType(this.groupConfig.getEmoticonType().code);
				emoticon.setName(name);
				emoticon.setIndex(this.groupConfig.getGroupIndex());
				emoticon.setGroupId(this.groupConfig.getGroupName());

				this.emoticons.add(emoticon);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Empty hook; subclasses override it to handle a downloaded file.
	 */
	public void onDownloaded(String filePath) {
	}
	
	public ArrayList getEmoticons () {
		return this.emoticons;
	}
}
