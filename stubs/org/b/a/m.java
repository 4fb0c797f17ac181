/*
 * Stand-in for the XMPP library's packet listener (shrunk name org.b.a.m).
 */
package org.b.a;

import org.b.a.b.j;

public interface m {

    void a(j packet);
}
