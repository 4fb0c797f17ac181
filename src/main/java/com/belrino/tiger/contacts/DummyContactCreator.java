/*
 * Rebuilds a DummyContact from a Parcel by reading id, name, a starred int where 1 means true, and
 * appId, in that order; whatever writes the parcel must use the same order.
 */
package com.belrino.tiger.contacts;

import android.os.Parcel;

class DummyContactCreator implements android.os.Parcelable.Creator {

	public DummyContact createDummyContact(Parcel source) {
		long id = source.readLong();
		String name = source.readString();
		boolean starred = source.readInt() == 1;
		DummyContact contact = new DummyContact(id, name, starred);
		contact.appId = source.readLong();
		return contact;
	}

	public DummyContact[] newDummyContactArray(int size) {
		return new DummyContact[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createDummyContact(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newDummyContactArray(size);
	}
}
