/*
 * Stand-in for the XMPP library's packet filter (shrunk name org.b.a.a.c).
 */
package org.b.a.a;

import org.b.a.b.j;

public interface c {

    boolean a(j packet);
}
