/*
 * Rebuilds a PhoneContact from a Parcel by reading the fields in exactly the order
 * PhoneContact.writeToParcel writes them, and creates typed arrays for Parcelable.
 */
package com.belrino.tiger.contacts;

import android.os.Parcel;
import android.os.Parcelable;

class PhoneContactCreator implements Parcelable.Creator {


    public PhoneContact readPhoneContact(Parcel dest) {

        // This first long is the local id that writeToParcel writes first, and it is passed as the
        // constructor's localId; the third value read, named id, is the raw contact id.
        long rawContactId = dest.readLong();
        String displayName = dest.readString();

        long id = dest.readLong();
        String phoneticName = dest.readString();

        boolean visible = dest.readInt() == 1;

        PhoneContact contact = new PhoneContact(rawContactId, displayName, id, phoneticName, visible);

        // The remaining fields are package-private and are assigned directly, in the order they
        // were written.
        contact.appId = dest.readLong();
        contact.relatedId = dest.readLong();

        contact.lable = dest.readString();
        contact.primary = dest.readInt() == 1;

        contact.number = dest.readString();
        contact.starred = dest.readInt() == 1;

        return contact;
    }

    public PhoneContact[] newPhoneContactArray(int size) {
        return new PhoneContact[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readPhoneContact(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newPhoneContactArray(size);
    }
}
