/*
 * Stand-in for one of the XMPP library's providers (shrunk name org.b.b.f); only registered
 * with the provider manager.
 */
package org.b.b;

public class f {
}
