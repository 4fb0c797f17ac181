/*
 * Keeps a most-recent-first list of used emoticons in SharedPreferences as a JSON array of unique
 * IDs. getEmoticons reloads that list and rebuilds each entry through EmoticonManager. addRecent
 * moves or inserts an emoticon at the front, trims the list to the group capacity and saves it.
 */
package com.tormerio.emoticon.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormerio.emoticon.EmoticonManager;
import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.emoticon.group.GroupEntry;
import com.tormerio.emoticon.view.Emoticon;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class RecentEmoticonProvider extends EmoticonProvider {

	private SharedPreferences preferences;

	public RecentEmoticonProvider(Context context, GroupEntry groupEntry,
			GroupConfig groupConfig) {
		// The base constructor fills emoticons from datasource.plist, and addRecent works on that
		// list until getEmoticons has loaded the saved one.
		super(context, groupEntry, groupConfig);

		this.preferences = context.getSharedPreferences("recent_emoticon", Context.MODE_PRIVATE);
	}

	private ArrayList loadRecent() {
		ArrayList list = new ArrayList();

		String recentStr = this.preferences.getString("recent_emoticon", null);
		if (!TextUtils.isEmpty(recentStr)) {
			try {
				JSONArray jsa = new JSONArray(recentStr);
				for (int i = 0; i < jsa.length(); i++)
				{
					Emoticon emoticon = EmoticonManager.getInstance().findEmoticonById(jsa.get(i).toString());
					// IDs that no longer resolve are dropped, so the stored list shrinks on the
					// next save.
					if (emoticon != null)
						list.add(emoticon);
				}
			} catch (Exception e) {
			}
		}
	
		return list;
	}

	private void saveRecent() {
		JSONArray jsa = new JSONArray();
		try {
			for (Iterator it = this.emoticons.iterator(); it.hasNext();) {
				Emoticon emoticon = (Emoticon) it.next();
				jsa.put(emoticon.getUniqueId());
			}
		} catch (Exception e) {
		}

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("recent_emoticon", jsa.toString());
		editor.commit();
	}

	public void addRecent(Emoticon emoticon) {
		// Stepping i back after a removal rechecks the shifted element, so every equal copy goes.
		// Example with capacity 3: adding b to [a,b,c] gives [b,a,c]. Adding d then gives
		// [d,b,a,c], and the loop below drops index 3, leaving [d,b,a].
		for (int i = 0; i < this.emoticons.size(); i++) {
			if (this.emoticons.get(i).equals(emoticon)) {
				this.emoticons.remove(i);
				i--;
			}
		}		
		this.emoticons.add(0, emoticon);

		while (this.emoticons.size() > this.groupConfig.getCapacity())
			this.emoticons.remove(this.groupConfig.getCapacity());

		this.saveRecent();
	}

	@Override
	public ArrayList getEmoticons() {
		this.emoticons = this.loadRecent ();

		return this.emoticons;
	}
}
