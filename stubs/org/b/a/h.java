/*
 * Stand-in for the XMPP library's connection creation listener (shrunk name org.b.a.h).
 */
package org.b.a;

public interface h {

    void a(c_2 connection);
}
