/*
 * Kinds of account address, each with a lowercase name.
 */
package com.belrino.tiger.api;

import java.util.Locale;

public enum AddressType {
	TEL,
	GOOGLE;
	public String getName(){
		// Locale.US keeps lowercasing independent of the device locale, so TEL always gives tel.
		return this.toString().toLowerCase(Locale.US);
	}
}
