/*
 * Stand-in for the XMPP library's "and" filter (shrunk name org.b.a.a.a_2): both filters must pass.
 */
package org.b.a.a;

import org.b.a.b.j;

public class a_2 implements c {

    private final c first;
    private final c second;

    public a_2(c first, c second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean a(j packet) {
        return first.a(packet) && second.a(packet);
    }
}
