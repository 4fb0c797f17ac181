/*
 * Stores downloaded campaign content as files under a "BC" folder in the app's external cache
 * directory, and keeps bookkeeping in two SharedPreferences files: one for campaigns, user id and
 * application key, and one for global assets. Collections are saved as JSON strings through
 * json-simple. Each reader parses its string and falls back to an empty collection, and each
 * updater reads, changes and writes back the whole collection with commit. The storage state is
 * sampled once in the constructor, so folder lookups return null when storage was unmounted at
 * construction. getNextCampaignToPlay picks the first cached entry of the status list and records
 * its index and id; only deleteCampaign is synchronized.
 */
package com.lanrania.sdk.android.precache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.tormerio.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CacheManager {

    private static final String TAG = "CacheManager";

    /**
     * Preferences file for every key below except the global assets map, so clearing it also drops
     * the user id, application key and current campaign.
     */
    private final String        SHARED_PREFERENCES_CAMPAIGNS        = "shared_preferences_campaigns";
    private final String        SHARED_PREFERENCES_GLOBAL_ASSETS    = "shared_preferences_global_assets";
    private final String        CAMPAIGNS_MAP                       = "campaigns_map";
    private final String        GLOBAL_ASSETS_MAP                   = "global_assets_map";
    private final String        CAMPAIGNS_ASSETS_MAP                = "campaigns_assets_map";
    /**
     * The value under this key is a JSON list of single-entry maps, not a map; see
     * getCampaignsStatusList.
     */
    private final String        CAMPAIGNS_STATUS_MAP                = "campaigns_status_map";
    private final String        CURRENT_PLAYED_CAMPAIGN_ID          = "current_played_campaign_id";
    private final String        CURRENT_PLAYED_CAMPAIGN_POSITION    = "current_played_campaign_position";
    private final String        USER_ID                             = "user_id";
    private final String        APPLICATION_KEY                     = "application_key";
    private final String        BLOCKING_CAMPAIGNS                  = "blocking_campaigns";

    private static final String INDEX_HTML                          = "index.html";

    /**
     * Status strings stored in the status list; getNextCampaignToPlay compares against CACHED
     * ignoring case.
     */
    public static final String  CAMPAING_STATUS_INIT                = "CAMPAING_STATUS_INIT";
    public static final String  CAMPAING_STATUS_IN_PROGRESS         = "CAMPAING_STATUS_IN_PROGRESS";
    public static final String  CAMPAING_STATUS_CACHED              = "CAMPAING_STATUS_CACHED";
    public static final String  CAMPAING_STATUS_DELETED             = "CAMPAING_STATUS_DELETED";
    public static final String  CAMPAING_STATUS_BROKEN              = "CAMPAING_STATUS_BROKEN";


    private Context             mContext;

    private SharedPreferences   mSharedPreferences;
    private String              rootDirectoryPath;

    /**
     * Read once in the constructor; the instance isExternalStorageAvailable() reuses it, so later
     * mount changes are not seen by this object.
     */
    private String state;
    /**
     * Set as side effects of isExternalStorageAvailable(); only the availability flag is returned.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    /**
     * BC holds campaign folders and global-asset files side by side; IS is not used in this class.
     */
    public static final String  BC_DIRECTORY_NAME          = "BC";
    public static final String  IS_DIRECTORY_NAME          = "IS";

    public CacheManager(Context context) {
        // state must be set before createRootDirectory runs, since that call checks availability
        // through it.
        state       = Environment.getExternalStorageState();
        mContext    = context;
        createRootDirectory();
    }

    /**
     * Clears every key in the campaigns file, not just the campaign maps.
     */
    private void clearCachedCampaigns() {
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    private void clearCachedGlobalAssets() {
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Depth-first: children go before their parent because File.delete fails on a non-empty
     * directory; the first failing child stops the walk and returns false, leaving later entries
     * in place. A plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        Logger.i(TAG, "deleteDirectory(" + dir.getName() + ")");
        return dir.delete();
    }

    /**
     * Returns null when storage was unavailable at construction, so callers must null-check.
     * uniqueName may hold separators, e.g. "BC/42" gives <external cache>/BC/42.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        File file = null;
        if(isExternalStorageAvailable()) {
        final String cachePath = getExternalCacheDir(context).getPath();

        file = new File(cachePath + File.separator + uniqueName);
        }
        return file;
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * Unlike the instance method, reads the storage state afresh on every call and ignores the
     * context; read-only media count as available.
     */
    public static boolean isExternalStorageAvailable(Context context)
    {
        String state = Environment.getExternalStorageState();
        if( Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the stored map as a whole, so callers pass the full map they read, as
     * removeCachedCampaign and setCampaignsTimeStampMap do.
     */
    private void setCachedCampaigns(Map campaignsTimeStampMap){
        String campaignsJson = JSONValue.toJSONString(campaignsTimeStampMap);

        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CAMPAIGNS_MAP, campaignsJson);
        // commit writes synchronously, so a following reader sees the new value.
        editor.commit();
    }

    private void setCachedGlobalAssets(Map globalAssetsMap){
        String campaignsJson = JSONValue.toJSONString(globalAssetsMap);

        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(GLOBAL_ASSETS_MAP, campaignsJson);
        editor.commit();
    }

    /**
     * mkdir creates only the last level, so the BC root must already exist; its result is ignored
     * and the path is returned either way. If rootDirectoryPath is null, new File(null, name)
     * resolves name on its own.
     */
    public String createCampaignDirectory(String fileName){
        File file = new File(getRootDirectoryPath(), fileName);

        if (!file.exists()) {
            file.mkdir();
        }

        return file.getPath();
    }

    /**
     * When storage is unavailable nothing is created and rootDirectoryPath stays null.
     */
    public void createRootDirectory() {
        if(isExternalStorageAvailable()) {
            File file = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
            if (!file.exists()) {
                file.mkdir();
            }

            setRootDirectoryPath(file.getPath());
        }
    }

    /**
     * Preferences are cleared only when the BC folder exists, and whether the recursive delete
     * succeeded is not checked.
     */
    public void deleteAllCachedData() {
        File file = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);

        if( (file != null) && file.exists()) {

            deleteDirectory(file);
            clearCachedCampaigns();
            clearCachedGlobalAssets();
            Logger.i(TAG,"Delete all cache data");
        }
    }

    /**
     * Returns false both when the folder is missing or storage unavailable and when a delete
     * fails, so callers cannot tell these apart.
     */
    public synchronized boolean deleteCampaign(String campaignID){
        File file = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator + campaignID);
        boolean result = false;
        if( (file != null) && file.exists())
        {
            result = deleteDirectory(file);
        }

        return result;
    }

    /**
     * Deletes files, then the timestamp entry, then marks the status entry DELETED. The entry
     * stays in the status list, so getNextCampaignToPlay skips it; an id absent from the list gets
     * no entry.
     */
    public void deleteCampaignSync(String campaignId){
        deleteCampaign(campaignId);
        removeCachedCampaign(campaignId);
        updateCampaignStatus(campaignId, CAMPAING_STATUS_DELETED);
    }

    /**
     * Global assets are plain files directly in BC; File.delete removes a file or an empty folder
     * only.
     */
    public void deleteGlobalAsset(String assetFile){
        File file = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator + assetFile);
        if( (file != null) && file.exists()) {
            file.delete();
        }
    }

    /**
     * Null when never set or after the campaigns file was cleared.
     */
    public String getApplicationKey(){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        String appKey = mSharedPreferences.getString(APPLICATION_KEY, null);
        return appKey;
    }

    /**
     * Returns an empty list when nothing is stored or reading the stored string throws ParseException.
     */
    public List getBlockingCampaignsArray() {
        List list = new ArrayList();
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        String blockingCampaignsJson = mSharedPreferences.getString(BLOCKING_CAMPAIGNS, null);
        JSONParser parser = new JSONParser();
        if (blockingCampaignsJson != null) {
            try {
                list = (List) parser.parse(blockingCampaignsJson);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns an empty map when nothing is stored or reading the stored string throws ParseException.
     */
    public Map getCachedGlobalAssets(){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_GLOBAL_ASSETS, Context.MODE_PRIVATE);
        String assetsMapJson = mSharedPreferences.getString(GLOBAL_ASSETS_MAP, null);
        // Entries map an asset file name to its URL, as written by setCachedGlobalAsset.
        Map map = new HashMap();

        JSONParser parser = new JSONParser();
        if (assetsMapJson != null) {
            try {
                map = (Map) parser.parse(assetsMapJson);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Looks only at direct children and matches index.html ignoring case; null when the folder is
     * missing, empty or lacks the file. If several case variants exist, listFiles order decides.
     */
    public File getCampaignIndexHtmlFileFromCache(String campaignID){
        File campaignIndexHtml = null;

        File campaignDir = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator + campaignID);
        if ( (campaignDir != null) && campaignDir.exists() && campaignDir.isDirectory()) {
            File[] assets = campaignDir.listFiles();
            if( (assets != null) && (assets.length > 0) ) {
                for (File f : assets) {
                    if (INDEX_HTML.equalsIgnoreCase(f.getName())) {
                        campaignIndexHtml = f;
                        break;
                    }
                }
            }
        }
        return campaignIndexHtml;
    }

    /**
     * Returns the first listed entry holding the id; null when the campaign is not listed. Each
     * call re-reads and reparses the stored JSON.
     */
    public String getCampaignStatus(String campaignId){
        for (Map campaignStatus : (List<Map>) getCampaignsStatusList()) {
            if (campaignStatus.containsKey(campaignId)){
                return (String) campaignStatus.get(campaignId);
            }
        }

        return null;
    }

    /**
     * Parsed from JSON, so numbers come back as Long and arrays as lists, whatever types were
     * stored.
     */
    public Map getCampaignsAssetsMap(){

        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        String assetsMapJson = mSharedPreferences.getString(CAMPAIGNS_ASSETS_MAP, null);
        Map map = new HashMap();

        JSONParser parser = new JSONParser();
        if (assetsMapJson != null) {
            try {
                map = (Map) parser.parse(assetsMapJson);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Built from disk, not preferences: each subfolder of BC maps to its count of direct entries,
     * e.g. BC/42 holding index.html and a.png gives {"42": 2}. Plain files in BC are skipped.
     */
    public Map getCampaignsMapFromCache(){
        Map map = new HashMap();

        File root = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
        if (root != null) {
            File[] files = root.listFiles();
            if( (files != null) && (files.length > 0) ) {

                for (File file : files) {
                    if (file.isDirectory()) {
                        map.put(file.getName(), file.listFiles().length);
                    }
                }
            }
        }

        return map;
    }

    /**
     * The status list holds single-entry maps, each {campaignId: status}, in play order. It is
     * empty when nothing is stored or the stored string throws ParseException.
     */
    public List getCampaignsStatusList(){
        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        String campaignsJson = mSharedPreferences.getString(CAMPAIGNS_STATUS_MAP, null);
        List list = new ArrayList();
        JSONParser parser = new JSONParser();
        if (campaignsJson != null) {
            try {
                list = (List) parser.parse(campaignsJson);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Maps campaign id to the last update time string written by setCampaignsTimeStampMap.
     */
    public Map getCampaignsTimeStampMap(){

        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        String campaignsJson = mSharedPreferences.getString(CAMPAIGNS_MAP, null);
        Map map = new HashMap();

        JSONParser parser = new JSONParser();
        if (campaignsJson != null) {
            try {
                map = (Map) parser.parse(campaignsJson);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    public String getCurrentPlayedCampaignID(){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        String id = mSharedPreferences.getString(CURRENT_PLAYED_CAMPAIGN_ID, null);
        return id;
    }

    /**
     * Defaults to 0 when never stored, which matches the first list index, so a missing value
     * looks like position 0.
     */
    public int getCurrentPlayedCampaignPosition(){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        int pos = mSharedPreferences.getInt(CURRENT_PLAYED_CAMPAIGN_POSITION, 0);
        return pos;
    }

    /**
     * Counterpart of getCampaignsMapFromCache: only plain file names directly under BC, no
     * folders.
     */
    public List getGlobalAssetsListFromCache(){
        List list = new ArrayList<String>();

        File root = getDiskCacheDir(mContext, BC_DIRECTORY_NAME);
        if (root != null) {
            File[] files = root.listFiles();
            if( (files != null) && (files.length > 0) ) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        list.add(file.getName());
                    }
                }
            }
        }

        return list;
    }

    /**
     * Always scans from the head, so repeated calls return the same campaign until its status
     * changes. Position and id are saved only on a match; otherwise earlier values stay.
     */
    public String getNextCampaignToPlay(){

        String nextCampaignToPlay = null;
        List campaignsStatusList = getCampaignsStatusList();

		/*
		 * find the first cached campaign and remember it as the current one
		 */
        if( (campaignsStatusList != null) && !campaignsStatusList.isEmpty() )
        {
            int index = 0;
            for (Iterator iterator = campaignsStatusList.iterator(); iterator.hasNext();) {
                Map campaignStatus = (Map) iterator.next();
                // Each entry is expected to hold exactly one key; an empty map throws
                // NoSuchElementException here.
                String campaignId = (String) campaignStatus.keySet().iterator().next();

                if (CacheManager.CAMPAING_STATUS_CACHED.equalsIgnoreCase((String) campaignStatus.get(campaignId))){
                    setCurrentPlayedCampaignPosition(index);
                    setCurrentPlayedCampaignID(campaignId);
                    nextCampaignToPlay = campaignId;
                    break;
                }
                // index counts every entry, not only cached ones; e.g. [{1:INIT},{2:CACHED}] saves
                // position 1 and id "2".
                index++;
            }
        }

        return nextCampaignToPlay;
    }

    public String getRootDirectoryPath() {
        return rootDirectoryPath;
    }

    public String getUserID(){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        String userId = mSharedPreferences.getString(USER_ID, null);
        return userId;
    }

    /**
     * Returns 1 or 0 and checks only that the folder exists, not its contents or status.
     */
    public int isCampaignCached(String campaignId){
        File file = getDiskCacheDir(mContext, BC_DIRECTORY_NAME + File.separator + campaignId);
        int result = 0;

        if( (file != null) && file.exists() && file.isDirectory()) {
            result = 1;
        }

        return result;
    }

    /**
     * Uses the state from construction; read-only media return true while the writeable flag is
     * false.
     */
    public boolean isExternalStorageAvailable() {
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * An absent id still rewrites the map unchanged.
     */
    public void removeCachedCampaign(String campaignId) {
        Map campaignsMap = getCampaignsTimeStampMap();
        campaignsMap.remove(campaignId);
        setCachedCampaigns(campaignsMap);
    }

    public void removeCachedGlobalAsset(String assetFile){
        Map globalAssetsMap = getCachedGlobalAssets();
        globalAssetsMap.remove(assetFile);
        setCachedGlobalAssets(globalAssetsMap);
    }

    public void setApplicationKey(String appKey){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(APPLICATION_KEY, appKey);
        editor.commit();
    }

    /**
     * Stored in the campaigns file and read back as a List by getBlockingCampaignsArray.
     */
    public void setBlockingCampaignsArray(BlockingQueue blockingCampaignsArray) {
        String json = JSONValue.toJSONString(blockingCampaignsArray);

        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(BLOCKING_CAMPAIGNS, json);
        editor.commit();
    }

    /**
     * Read, change, write: a file name already present gets its URL replaced.
     */
    public void setCachedGlobalAsset(String fileName, String url){
        Map globalAssetsMap = getCachedGlobalAssets();
        globalAssetsMap.put(fileName, url);

        setCachedGlobalAssets(globalAssetsMap);
    }

    public void setCampaignsAssetsMap(Map assetsMap){
        String json = JSONValue.toJSONString(assetsMap);

        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CAMPAIGNS_ASSETS_MAP, json);
        editor.commit();
    }

    /**
     * Replaces the whole list; its order is the play order getNextCampaignToPlay scans.
     */
    public void setCampaignsStatusList(List statusList){
        String json = JSONValue.toJSONString(statusList);

        mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CAMPAIGNS_STATUS_MAP, json);
        editor.commit();
    }

    /**
     * String.valueOf turns a null id into the key "null".
     */
    public void setCampaignsTimeStampMap(String id, String lastUpdateTime){
        Map campaignsTimeStampMap = getCampaignsTimeStampMap();
        campaignsTimeStampMap.put(String.valueOf(id), lastUpdateTime);
        setCachedCampaigns(campaignsTimeStampMap);
    }

    public void setCurrentPlayedCampaignID(String id){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CURRENT_PLAYED_CAMPAIGN_ID, id);
        editor.commit();
    }

    public void setCurrentPlayedCampaignPosition(int pos){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(CURRENT_PLAYED_CAMPAIGN_POSITION, pos);
        editor.commit();
    }

    public void setRootDirectoryPath(String path) {
        this.rootDirectoryPath = path;
    }

    public void setUserID(String userId){
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CAMPAIGNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    /**
     * Changes the first matching entry in place in the parsed list; an unknown id adds nothing,
     * yet the list is still written back.
     */
    public void updateCampaignStatus(String campaignId, String status) {

        List campaignStatusList = getCampaignsStatusList();

        for (Iterator iterator = campaignStatusList.iterator(); iterator.hasNext(); ) {

            Map campaignStatusMap = (Map) iterator.next();
            if (campaignStatusMap.containsKey(campaignId)) {
                campaignStatusMap.put(campaignId, status);
                break;
            }
        }
        setCampaignsStatusList(campaignStatusList);
    }

    /**
     * fileName is a full path and an existing file is truncated. Writes in the platform default
     * charset, and returns true only when write and close succeed; the finally block closes the
     * stream on the failure path.
     */
    public boolean writeFileToSDCard(String content, String fileName) {
        File file = new File(fileName);
        boolean result = false;

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            OutputStreamWriter out = new OutputStreamWriter(stream);

            out.write(content);
            out.flush();
            out.close();
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
