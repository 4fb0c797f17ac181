/*
 * Stand-in for the XMPP library's user search provider (shrunk name org.b.b.e.c); only registered.
 */
package org.b.b.e;

public class c {
}
