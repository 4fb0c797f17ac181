/*
 * Receives each response line from WebInfoFetcher; returning true stops reading.
 */
package com.belrino.tiger.xmpp;

public interface LineHandler
{
	boolean accept(final String line, final Object[] owner);
}
