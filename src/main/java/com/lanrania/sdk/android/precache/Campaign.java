/*
 * Turns one campaign object parsed from JSON into typed fields by reading the bannerID, title,
 * credits, lastUpdateTime and staticContent keys in the constructor and storing them through the
 * setters.
 */
package com.lanrania.sdk.android.precache;

import java.util.List;
import java.util.Map;

public class Campaign {

    private static final String BANNER_ID = "bannerID";
    private static final String TITLE = "title";
    private static final String CREDITS = "credits";
    private static final String LAST_UPDATE_TIME = "lastUpdateTime";
    private static final String STATIC_CONTENT = "staticContent";

    private long bannerID;
    private String title;
    private long credit;
    private String lastUpdateTime;
    private List staticContent;

    /**
     * Numbers must arrive as Long, json-simple's type; a missing bannerID or credits unboxes null
     * and throws NullPointerException, and another type throws ClassCastException.
     */
    public Campaign(Map campaignMapFromJSON){
        setBannerID((Long) campaignMapFromJSON.get(BANNER_ID));
        setTitle((String) campaignMapFromJSON.get(TITLE));
        setCredit((Long) campaignMapFromJSON.get(CREDITS));
        setLastUpdateTime((String) campaignMapFromJSON.get(LAST_UPDATE_TIME));
        setStaticContent((List) campaignMapFromJSON.get(STATIC_CONTENT));
    }

    /**
     * The long id is returned as text, e.g. 42 gives "42".
     */
    public String getBannerID() {
        return String.valueOf(bannerID);
    }

    public long getCredit() {
        return credit;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public List getStaticContent() {
        return staticContent;
    }

    public String getTitle() {
        return title;
    }

    public void setBannerID(long bannerID) {
        this.bannerID = bannerID;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setStaticContent(List staticContent) {
        this.staticContent = staticContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
