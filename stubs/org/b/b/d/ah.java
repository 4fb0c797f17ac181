/*
 * Stand-in for one of the XMPP library's providers (shrunk name org.b.b.d.ah); only registered
 * with the provider manager, never asked to parse (stanzas travel as objects in process).
 */
package org.b.b.d;

public class ah {
}
