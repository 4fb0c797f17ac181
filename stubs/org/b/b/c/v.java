/*
 * Stand-in for the XMPP library's Google session type (shrunk name org.b.b.c.v).
 */
package org.b.b.c;

public enum v {
    INITIATE, ACCEPT, REJECT, TERMINATE, CANDIDATES
}
