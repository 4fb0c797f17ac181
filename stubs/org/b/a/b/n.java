/*
 * Stand-in for the XMPP library's presence type (shrunk name org.b.a.b.n).
 */
package org.b.a.b;

public enum n {
    available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
}
