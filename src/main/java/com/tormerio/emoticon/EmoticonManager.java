/*
 * Process-wide singleton that builds the emoticon groups from emoticon/config.plist and remembers
 * which pages the user last viewed. load first reads the "Groups" list once, creating for each
 * group an entry, a GroupConfig and a provider chosen by type; it then restores the page indexes
 * from SharedPreferences. savePageIndexes updates both the static fields and the preferences.
 * findEmoticonById searches the loaded groups, so load must run before it.
 */
package com.tormerio.emoticon;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.emoticon.collection.ItemCollection;
import com.tormerio.emoticon.view.Emoticon;
import com.tormerio.emoticon.group.GroupConfig;
import com.tormerio.emoticon.group.GroupEntry;
import com.tormerio.emoticon.provider.EmoticonProvider;
import com.tormerio.emoticon.provider.RecentEmoticonProvider;
import com.tormerio.emoticon.provider.StickerProvider;
import com.tormerio.log.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmoticonManager {

    // Singleton
    private final static EmoticonManager instance = new EmoticonManager();

    public static EmoticonManager getInstance() {
        return EmoticonManager.instance;
    }

    /**
     * Null until load runs, and stays null if the config file is missing or has no "Groups" list.
     */
    public ArrayList groups;
    public static int lastViewPageIndex = 0;
    /**
     * Starts at 1, but restorePageIndexes sets both indexes to 0 when nothing has been saved yet.
     */
    public static int lastGroupPageIndex = 1;

    private ItemCollection cache = new ItemCollection(10);

    private void loadGroups(Context context) {
        // Groups are built only once; later load calls reuse them even with a different context.
        if (this.groups == null) {

            Map config = EmoticonUtils.loadMapFromAssets(context, "emoticon/config.plist");

            if (config == null) {
                return;
            }

            List groupMetas = null;
            try {
                // A "Groups" value that is not a List is swallowed here and treated like a missing
                // list.
                groupMetas = (List) config.get("Groups");
            } catch (Exception e) {
            }

            if (groupMetas == null) {
                return;
            }

            this.groups = new ArrayList();
            Iterator it = groupMetas.iterator();
            while (it.hasNext()) {
                Map groupMeta = (Map) it.next();
                EmoticonGroup group = new EmoticonGroup(this);
                group.groupInfo = new GroupEntry(groupMeta);
                group.downloader = new GroupConfig(context, group.groupInfo);

                switch (group.downloader.getEmoticonType()) {
                    case RECENT:
                        group.view = new RecentEmoticonProvider(context, group.groupInfo, group.downloader);
                        break;

                    case EMOJI:
                        group.view = new EmoticonProvider(context, group.groupInfo, group.downloader);
                        break;

                    case STICKER:
                        group.view = new StickerProvider(context, group.groupInfo, group.downloader);
                        break;
                    // Animated sticker groups get no provider but are still added, with view left
                    // null.
                    case ANIMATED_STICKER:
                        break;
                    default:
                        break;
                }

                this.groups.add(group);
            }
        }
    }

    private void restorePageIndexes(Context context) {
        SharedPreferences pref = context.getSharedPreferences("EMOTICON_CONFIG", Context.MODE_PRIVATE);
        EmoticonManager.lastGroupPageIndex = pref.getInt("LAST_GROUP_PAGE_INDEX", 0);
        EmoticonManager.lastViewPageIndex = pref.getInt("LAST_VIEW_PAGE_INDEX", 0);
    }

    public Emoticon findEmoticonById(String id) {
        // Throws if load has not built the groups, since groups is still null then.
        Iterator it1 = this.groups.iterator();
        while (it1.hasNext()) {
            EmoticonGroup group = (EmoticonGroup) it1.next();

            // Recent groups and groups without a provider are skipped; the first match in config
            // order is returned.
            if (group.view == null || group.view.emoticonType == EmoticonGroupType.RECENT) {
                continue;
            }

            Iterator it2 = group.view.getEmoticons().iterator();
            while (it2.hasNext()) {
                Emoticon emoticon = (Emoticon) it2.next();
                if (emoticon.getUniqueId().equals(id)) {
                    return emoticon;
                }
            }
        }

        return null;
    }

    public void load(Context context) {
        this.loadGroups(context);
        // Groups are loaded before the saved page indexes are restored.
        this.restorePageIndexes(context);
    }

    public void savePageIndexes(Context context, int groupPageIndex, int viewPageIndex) {
        EmoticonManager.lastGroupPageIndex = groupPageIndex;
        EmoticonManager.lastViewPageIndex = viewPageIndex;

        SharedPreferences pref = context.getSharedPreferences("EMOTICON_CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("LAST_GROUP_PAGE_INDEX", groupPageIndex);
        editor.putInt("LAST_VIEW_PAGE_INDEX", viewPageIndex);
        // commit writes synchronously, so the indexes are stored before this method returns.
        editor.commit();
    }

    public String getCdnName() {
        // Picks the name by debug mode: "Debug_S3" when debugging, "Release_CDN" otherwise.
        if (Logger2.isDebugMode()) {
            return "Debug_S3";
        } else {
            return "Release_CDN";
        }
    }

}
