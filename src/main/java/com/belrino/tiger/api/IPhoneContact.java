/*
 * Contact subtype that adds a raw list of phone numbers.
 */
package com.belrino.tiger.api;

import java.util.ArrayList;

public interface IPhoneContact extends IContactBase {
	
	ArrayList getPhoneNumbers();
	
} // interface IPhoneContact
