/*
 * Marker subtype of IContactBase that adds no members.
 */
package com.belrino.tiger.api;

public interface IDummyContact extends IContactBase {
	
} // interface IDummyContact
