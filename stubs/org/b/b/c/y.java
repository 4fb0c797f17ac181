/*
 * Stand-in for the XMPP library's Google phone description extension (shrunk name org.b.b.c.y):
 * the payload types and the media version. b is the element name, a the namespace.
 */
package org.b.b.c;

import java.util.ArrayList;
import java.util.List;

import org.b.a.b.k;

public class y implements k {

    public static final String a = "http://www.google.com/session/phone";
    public static final String b = "description";

    private List payloads = new ArrayList();
    private String version;

    /** Sets the payload types. */
    public void a(List payloads) {
        this.payloads = new ArrayList(payloads);
    }

    /** Sets the media version. */
    public void a(String version) {
        this.version = version;
    }

    /** The payload types. */
    public List d() {
        return payloads;
    }

    /** The media version, or null. */
    public String e() {
        return version;
    }

    @Override
    public String getElementName() {
        return b;
    }

    @Override
    public String getNamespace() {
        return a;
    }

    @Override
    public String toString() {
        return "description" + payloads + (version != null ? " v" + version : "");
    }
}
