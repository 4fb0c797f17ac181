/*
 * Contact subtype that adds an email address to IContactBase.
 */
package com.belrino.tiger.api;

public interface IGmailContact extends IContactBase {
	
	String getEmail();

} // interface IGmailContact
