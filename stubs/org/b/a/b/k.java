/*
 * Stand-in for the XMPP library's packet extension (shrunk name org.b.a.b.k).
 */
package org.b.a.b;

public interface k {

    String getElementName();

    String getNamespace();
}
