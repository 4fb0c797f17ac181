/*
 * Stand-in for the XMPP library's client version extension (shrunk name org.b.b.c.ax). a is the
 * element name, b the namespace.
 */
package org.b.b.c;

import org.b.a.b.k;

public class ax implements k {

    public static final String a = "cver";
    public static final String b = "http://www.google.com/session/cver";

    private String version;

    /** Sets the version. */
    public void a(String version) {
        this.version = version;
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
