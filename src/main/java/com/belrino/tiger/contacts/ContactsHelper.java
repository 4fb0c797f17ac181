/*
 * Holds no state; the constructor takes a Context and ignores it.
 */
package com.belrino.tiger.contacts;

import android.content.Context;

public class ContactsHelper {

	public ContactsHelper(Context context) {
	}
}
