/*
 * Abstract account exposing a name, an id and address lists by type, with a helper that tests
 * whether a type has any addresses.
 */
package com.belrino.tiger.api;

import java.util.ArrayList;

public abstract class Account {

	public abstract String getAccountName();

	public abstract String getAccountId();

	public abstract ArrayList getAddresses(AddressType addressType);

	/**
	 * Implementations must return a list, possibly empty but never null, because isEmpty is called
	 * on the result.
	 */
	public boolean hasAddress(AddressType addressType) {
		ArrayList addresses = this.getAddresses(addressType);
		return !addresses.isEmpty();
	}

} // class Account
