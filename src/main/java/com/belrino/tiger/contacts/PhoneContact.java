/*
 * Contact read from the system address book, adding a raw contact id, phonetic name, number, label
 * and primary flag to the ContactBase fields. setRelatedId stores the related id, and
 * setRelatedName stores the number that getNumber returns. Phone numbers and emails are fetched
 * from LocalContactQuery by related id on first access and then cached. Equality compares related
 * ids, and writeToParcel sets the order PhoneContactCreator reads.
 */
package com.belrino.tiger.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrino.tiger.api.IPhoneContact;
import com.belrino.tiger.dao.LocalContactQuery;

import java.util.ArrayList;

public class PhoneContact extends ContactBase implements IPhoneContact {

    public static final Parcelable.Creator CREATOR = new PhoneContactCreator();
    private long rawContactId;

    /**
     * Package-private, like number, lable and primary, so PhoneContactCreator can assign them
     * directly while unparceling.
     */
    long relatedId;

    String number;
    private String phoneticName;
    String lable;
    boolean primary;

    /**
     * null means not loaded yet; the getters then query LocalContactQuery by related id.
     */
    private ArrayList numbers = null;
    private ArrayList emails = null;

    /**
     * localId goes to ContactBase; rawContactId is kept separately in this class.
     */
    public PhoneContact(long localId, String name, long rawContactId, String phoneticName, boolean visible) {

        super(localId, name, visible);

        this.rawContactId = rawContactId;
        this.phoneticName = phoneticName;
    }

    public PhoneContact(long localId, String displayName, long rawContactId, String phoneticName, boolean visible, boolean starred) {

        this(localId, displayName, rawContactId, phoneticName, visible);
        this.starred = starred;
    }

    public void setNumbers(ArrayList numbers) {
        this.numbers = numbers;
    }

    @Override
    public ContactBase setRelatedId(long relatedId) {
        this.relatedId = relatedId;
        return this;
    }

    @Override
    public ContactBase setRelatedName(String relatedName) {

        this.number = relatedName;
        return this;
    }

    public PhoneContact setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    public void setEmails(ArrayList emails) {
        this.emails = emails;
    }


    public PhoneContact setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
        return this;
    }

    public PhoneContact setLabel(String label) {
        this.lable = label;
        return this;
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    public void setPhoneticName(String phoneticName) {
        this.phoneticName = phoneticName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getRelatedId() {
        return relatedId;
    }

    public long getRawContactId() {
        return rawContactId;
    }

    public String getPhoneticName() {
        return phoneticName;
    }

    public String getLabel() {
        return lable;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public boolean equals(Object other) {

        // Compares related ids only, so two instances holding different numbers but the same
        // related id are equal.
        if (other instanceof PhoneContact) {
            return this.relatedId == ((PhoneContact) other).getRelatedId();
        }
        return false;
    }

    @Override
    public ArrayList getPhoneNumbers() {

        if (this.numbers == null) {
            // The query runs again on a later call only if it returned null; a loaded list, even
            // an empty one, is reused until setNumbers replaces it.
            this.numbers = LocalContactQuery.getInstance().getContactPhoneNumbers(this.relatedId);

            com.tormerio.log.Logger2.debug("getNumbers() : relatedId" + this.relatedId);
        }
        return this.numbers;
    }

    public ArrayList getEmails() {
        // Same lazy loading as the phone numbers: it queries again only while the cached value is
        // null.
        if (this.emails == null) {
            this.emails = LocalContactQuery.getInstance().getContactEmails(this.relatedId);
        }
        return this.emails;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Wire order: local id, name, raw contact id, phonetic name, visibility, app id, related
        // id, label, primary, number, starred; PhoneContactCreator.readPhoneContact reads the same
        // sequence.
        dest.writeLong(this.localId);
        dest.writeString(this.displayName);

        dest.writeLong(this.rawContactId);
        dest.writeString(this.phoneticName);

        dest.writeInt(this.visible ? 1 : 0);
        dest.writeLong(this.appId);

        dest.writeLong(this.relatedId);
        dest.writeString(this.lable);
        dest.writeInt(this.primary ? 1 : 0);

        dest.writeString(this.number);
        dest.writeInt(this.starred ? 1 : 0);

    }
}
