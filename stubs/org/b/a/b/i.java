/*
 * Stand-in for the XMPP library's message type (shrunk name org.b.a.b.i).
 */
package org.b.a.b;

public enum i {
    normal, chat, groupchat, headline, error
}
