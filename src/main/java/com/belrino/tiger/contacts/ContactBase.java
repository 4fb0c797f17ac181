/*
 * Abstract base holding the fields that phone, Gmail and dummy contacts share: a local id given at
 * construction, an app id set later, a display name, a visibility flag and a starred flag. Setters
 * return this so calls can be chained. setRelatedId and setRelatedName return null here and are
 * overridden by subclasses that keep a related id and name. setHidden also persists its value
 * through AllContactDao.markFavorite, keyed by the app id.
 */
package com.belrino.tiger.contacts;

import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.dao.AllContactDao;

/**
 * Stores information of a contact
 */
public abstract class ContactBase implements IContactBase {

    protected long localId;

    protected long appId;
    protected String displayName;

    protected boolean visible;

    protected boolean starred;//收藏

    /**
     * Package-private, so only subclasses in this package can call it. starred always starts
     * false; constructors that take a favorite flag overwrite it afterwards.
     */
    ContactBase(long rawContactId, String displayName, boolean visible) {
        this.localId = rawContactId;
        this.displayName = displayName;

        this.visible = visible;
        this.starred = false;
    }

    public ContactBase setAppId(long appId) {

        this.appId = appId;
        return this;
    }

    public ContactBase setDisplayName(String displayName) {

        this.displayName = displayName;
        return this;
    }

    @Override
    public String getName() {

        return this.displayName;
    }

    @Override
    public void setHidden(boolean hidden) {

        this.starred = hidden;
        // The app id is the key passed to the DAO, so setAppId has to run before this call.
        AllContactDao.getInstance().markFavorite(this.appId, hidden);
    }

    @Override
    public long getId() {

        return this.appId;
    }

    public ContactBase setRelatedId(long relatedId) {
        return null;
    }

    public ContactBase setRelatedName(String relatedName) {
        return null;
    }

    @Override
    public boolean isHidden() {

        return this.visible;
    }

    @Override
    public boolean isFavorite() {

        return starred;
    }


    public long getLocalId() {
        return localId;
    }

}
