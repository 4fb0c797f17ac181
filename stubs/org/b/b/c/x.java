/*
 * Stand-in for the XMPP library's Google candidate type (shrunk name org.b.b.c.x).
 */
package org.b.b.c;

public enum x {
    local, stun, relay
}
