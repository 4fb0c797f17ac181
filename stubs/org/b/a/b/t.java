/*
 * Stand-in for the XMPP library's roster IQ (shrunk name org.b.a.b.t, jabber:iq:roster).
 */
package org.b.a.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class t extends d {

    private final List<u> items = new ArrayList<u>();

    /** Adds an item. */
    public void a(u item) {
        synchronized (items) {
            items.add(item);
        }
    }

    /** The number of items. */
    public int d() {
        synchronized (items) {
            return items.size();
        }
    }

    /** The items. */
    public Collection<u> f() {
        synchronized (items) {
            return Collections.unmodifiableList(new ArrayList<u>(items));
        }
    }

    @Override
    public String a() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"jabber:iq:roster\">");
        for (u item : f()) {
            // In this stub the jid and name go out unescaped and the ask status and groups are
            // left out, unlike the library, which escapes both and writes them.
            xml.append("<item jid=\"").append(item.a()).append("\"");
            if (item.b() != null) {
                xml.append(" name=\"").append(item.b()).append("\"");
            }
            xml.append(" subscription=\"").append(item.c()).append("\"/>");
        }
        return xml.append("</query>").toString();
    }
}
