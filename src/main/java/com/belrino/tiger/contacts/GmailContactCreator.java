/*
 * Rebuilds a GmailContact from a Parcel, reading fields in a fixed order that the writer must
 * match: ids, names, nickname, account, pending flag, presence code, status message and starred.
 */
package com.belrino.tiger.contacts;

import android.os.Parcel;

import com.belrino.tiger.api.PresenceStatus2;

class GmailContactCreator implements android.os.Parcelable.Creator {
	public GmailContact createGmailContact(Parcel source) {
		long id = source.readLong();
		String name = source.readString();
		// Booleans travel as ints; only 1 reads as true.
		boolean starred = source.readInt() == 1;
		GmailContact contact = new GmailContact(id, name, starred);
		contact.appId = source.readLong();
		contact.relatedId = source.readLong();
		contact.relatedName = source.readString();
		contact.nickname = source.readString();
		contact.account = source.readString();
		contact.pending = source.readInt() == 1;
		// Presence travels as an int code and is mapped back through PresenceStatus2.fromCode.
		contact.presence = PresenceStatus2.fromCode(source.readInt());
		contact.statusMessage = source.readString();
		contact.starred = source.readInt() == 1;
		return contact;
	}

	public GmailContact[] newGmailContactArray(int size) {
		return new GmailContact[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createGmailContact(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newGmailContactArray(size);
	}
}
