/*
 * Common contact contract: id, name, number, hidden and favorite flags, and Parcelable so contacts
 * can be written to a Parcel.
 */
package com.belrino.tiger.api;

import android.annotation.SuppressLint;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public interface IContactBase extends Parcelable {

	long getId();

	String getName();

	String getNumber();

	boolean isHidden();

	void setHidden(boolean hidden);

	boolean isFavorite();

} // interface IContactBase
