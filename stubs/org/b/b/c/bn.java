/*
 * Stand-in for one of the XMPP library's IQ classes (shrunk name org.b.b.c.bn); only registered
 * by class with the provider manager.
 */
package org.b.b.c;

public class bn {
}
