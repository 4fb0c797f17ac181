/*
 * Read-only view of an account's username, password, token and impu strings.
 */
package com.belrino.tiger.api;

public interface AccountInfo {

	String getUsername();

	String getPassword();

	String getToken();

	String getImpu();

} // interface AccountInfo
