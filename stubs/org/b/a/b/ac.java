/*
 * Stand-in for the XMPP library's error type (shrunk name org.b.a.b.ac).
 */
package org.b.a.b;

public enum ac {
    WAIT, CANCEL, MODIFY, AUTH, CONTINUE
}
