/*
 * Stand-in for the XMPP library's IQ type filter (shrunk name org.b.a.a.b): IQs of one type.
 */
package org.b.a.a;

import org.b.a.b.d;
import org.b.a.b.e;
import org.b.a.b.j;

public class b implements c {

    private final e type;

    public b(e type) {
        this.type = type;
    }

    @Override
    public boolean a(j packet) {
        return packet instanceof d && ((d) packet).e() == type;
    }
}
