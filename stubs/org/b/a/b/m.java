/*
 * Stand-in for the XMPP library's presence mode (shrunk name org.b.a.b.m).
 */
package org.b.a.b;

public enum m {
    chat, available, away, xa, dnd
}
