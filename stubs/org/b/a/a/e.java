/*
 * Stand-in for the XMPP library's packet class filter (shrunk name org.b.a.a.e).
 */
package org.b.a.a;

import org.b.a.b.j;

public class e implements c {

    private final Class<?> type;

    public e(Class<?> type) {
        this.type = type;
    }

    @Override
    public boolean a(j packet) {
        return type.isInstance(packet);
    }
}
