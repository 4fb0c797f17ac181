/*
 * Stand-in for the XMPP library's roster item subscription type (shrunk name org.b.a.b.w).
 */
package org.b.a.b;

public enum w {
    none, to, from, both, remove
}
