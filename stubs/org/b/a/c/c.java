/*
 * Stand-in for the XMPP library's privacy list provider (shrunk name org.b.a.c.c); only registered.
 */
package org.b.a.c;

public class c {
}
