/*
 * Contact identified by an account address, holding a related id and name, an optional nickname,
 * pending and status fields, and a presence value. A non-empty nickname replaces the display name
 * and blocks later setDisplayName calls, so the nickname wins whichever setter runs first.
 * Presence and presence text are looked up live from XmppManager2 by account, falling back to
 * offline or empty text when the account is empty. Equality compares related ids, and
 * writeToParcel sets the field order GmailContactCreator has to read.
 */
package com.belrino.tiger.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrino.tiger.api.IGmailContact;
import com.belrino.tiger.api.PresenceStatus2;
import com.belrino.tiger.dao.AllContactDao;
import com.belrino.tiger.dao.GmailContactDao;
import com.belrino.tiger.xmpp.XmppManager2;

public class GmailContact extends ContactBase implements IGmailContact {


    public static final Parcelable.Creator CREATOR = new GmailContactCreator();


    protected long relatedId;

    protected String relatedName;
    protected String nickname;


    protected boolean pending;

    /**
     * Whether the contact runs the app too (the is_monkey_user column); false until known.
     */
    protected boolean monkeyUser;

    protected String statusMessage;

    protected String account;


    /**
     * Set by setPresence and written to the parcel; getPresence does not read it and queries
     * XmppManager2 instead.
     */
    protected PresenceStatus2 presence = PresenceStatus2.OFFLINE;


    /**
     * Delegates to the three-argument constructor, then sets starred and account, replacing the
     * false starred value set by ContactBase.
     */
    public GmailContact(long localId, String account, String name, boolean visible, boolean isFavorite) {


        this(localId, name, visible);

        this.starred = isFavorite;

        this.account = account;
    }

    public GmailContact(long rawContactId, String displayName, boolean visible) {

        super(rawContactId, displayName, visible);
    }


    public GmailContact(long localId, String name, boolean visible, boolean starred) {

        this(localId, name, visible);
        this.starred = starred;
    }


    @Override
    public ContactBase setDisplayName(String displayName) {


        // Example: after setNickname("Bo"), setDisplayName("Robert") leaves the name as "Bo"; a
        // null or empty nickname lets the new name through.
        if (TextUtils.isEmpty(this.nickname)) {

            this.displayName = displayName;
        }

        return this;
    }

    public void setPresence(PresenceStatus2 presence) {
        this.presence = presence;
    }

    @Override
    public ContactBase setRelatedId(long relatedId) {


        this.relatedId = relatedId;
        return this;
    }

    @Override
    public ContactBase setRelatedName(String relatedName) {


        this.relatedName = relatedName;
        return this;
    }

    @Override
    public String getNumber() {
        return relatedName;
    }


    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setNickname(String nickname) {

        this.nickname = nickname;
        // An empty nickname is stored but leaves the display name as it was; it does not bring
        // back an earlier name.
        if (!TextUtils.isEmpty(nickname)) {

            this.displayName = nickname;
        }

    }

    public void setStatusMessage(String message) {
        this.statusMessage = message;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {

        if (other instanceof GmailContact) {

            // Only related ids are compared, so two contacts with different accounts but the same
            // related id, e.g. both still 0, are equal.
            return this.relatedId == ((GmailContact) other).getRelatedId();
        }
        return false;
    }

    @Override
    public String getEmail() {

        return this.account;
    }

    public String getNickname() {

        return this.nickname;
    }

    public boolean isMonkeyUser() {
        return monkeyUser;
    }

    public boolean isPending() {
        return this.pending;
    }


    public PresenceStatus2 getPresence() {

        // A null or empty account returns OFFLINE without asking XmppManager2.
        if (TextUtils.isEmpty(account)) {

            com.tormerio.log.Logger2.log("gmail" + this.account);
            return PresenceStatus2.OFFLINE;
        } else {

            return XmppManager2.getInstance().getStatus(this.account);
        }
    }


    public String getPresenceText() {

        if (TextUtils.isEmpty(account)) {

            com.tormerio.log.Logger2.log("gmail" + this.account);
            return "";
        } else {

            return XmppManager2.getInstance().getStatusText(this.account);
        }
    }

    public long getRelatedId() {
        return relatedId;
    }


    /**
     * Saves to GmailContactDao first, then to AllContactDao with true; returns false in every
     * case.
     */
    public boolean saveToDatabase() {

        GmailContactDao.getInstance().saveContact(this);
        AllContactDao.getInstance().saveGmailContact2(this, true);
        return false;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Wire order: local id, name, visibility, app id, related id, related name, nickname,
        // account, pending, presence code, status message, starred.
        dest.writeLong(this.localId);
        dest.writeString(this.displayName);
        dest.writeInt(this.visible ? 1 : 0);

        dest.writeLong(this.appId);

        dest.writeLong(this.relatedId);
        dest.writeString(this.relatedName);
        dest.writeString(this.nickname);
        dest.writeString(this.account);
        dest.writeInt(this.pending ? 1 : 0);
        dest.writeInt(this.presence.getCode());
        dest.writeString(this.statusMessage);
        dest.writeInt(this.starred ? 1 : 0);
    }
}
