/*
 * Stand-in for the XMPP library's Google session redirect extension (shrunk name org.b.b.c.bg),
 * carried in a 302 error. a is the element name, b the namespace.
 */
package org.b.b.c;

import org.b.a.b.k;

public class bg implements k {

    public static final String a = "redirect";
    public static final String b = "http://www.google.com/session";

    private final String target;

    public bg(String target) {
        this.target = target;
    }

    /** The JID to redirect to. */
    public String d() {
        return target;
    }

    @Override
    public String getElementName() {
        return a;
    }

    @Override
    public String getNamespace() {
        return b;
    }
}
