/*
 * Placeholder contact with no number, built only from the ContactBase fields. Two instances are
 * equal when their app ids match. writeToParcel writes the local id, the display name, visibility
 * as 1 or 0, and then the app id. DummyContactCreator, used as CREATOR, has to read them back in
 * that order.
 */
package com.belrino.tiger.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrino.tiger.api.IDummyContact;

public class DummyContact extends ContactBase implements IDummyContact {

    public static final Parcelable.Creator CREATOR = new DummyContactCreator();

    public DummyContact(long rawContactId, String displayName, boolean visible) {
        super(rawContactId, displayName, visible);
    }

    @Override
    public String getNumber() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof DummyContact && this.appId == ((DummyContact) other).getId());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.localId);
        dest.writeString(this.displayName);

        dest.writeInt(this.visible ? 1 : 0);

        dest.writeLong(this.appId);
    }
}
