/*
 * Stand-in for the XMPP library's jabber:x:delay extension (shrunk name org.b.b.c.n): the time
 * an offline message was first sent.
 */
package org.b.b.c;

import java.util.Date;

import org.b.a.b.k;

public class n implements k {

    private final Date stamp;

    public n(Date stamp) {
        this.stamp = stamp;
    }

    /** The original time stamp. */
    public Date d() {
        return stamp;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "jabber:x:delay";
    }
}
