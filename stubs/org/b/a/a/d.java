/*
 * Stand-in for the XMPP library's packet id filter (shrunk name org.b.a.a.d).
 */
package org.b.a.a;

import org.b.a.b.j;

public class d implements c {

    private final String id;

    public d(String id) {
        this.id = id;
    }

    @Override
    public boolean a(j packet) {
        return id.equals(packet.h());
    }
}
