/*
 * Stand-in for the XMPP library's packet (shrunk name org.b.a.b.j): id, addresses, extensions and
 * error of one stanza. Stanzas travel as objects through the in-process connection (org.b.a.ah).
 */
package org.b.a.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class j {

    private static final AtomicLong ids = new AtomicLong();

    private String id = "stanza" + ids.incrementAndGet();
    private String to;
    private String from;
    private final List<k> extensions = new ArrayList<k>();
    private z error;

    /** Sets the packet id. */
    public void g(String id) {
        this.id = id;
    }

    /** Sets the recipient. */
    public void h(String to) {
        this.to = to;
    }

    /** Sets the sender. */
    public void i(String from) {
        this.from = from;
    }

    /** The packet id. */
    public String h() {
        return id;
    }

    /** The recipient. */
    public String i() {
        return to;
    }

    /** The sender. */
    public String j() {
        return from;
    }

    /** The first extension in the given namespace, or null. */
    public k j(String namespace) {
        for (k extension : extensions) {
            if (namespace.equals(extension.getNamespace())) {
                return extension;
            }
        }
        return null;
    }

    /** The first extension with the given element name and namespace, or null. */
    public k c(String elementName, String namespace) {
        for (k extension : extensions) {
            if (elementName.equals(extension.getElementName()) && namespace.equals(extension.getNamespace())) {
                return extension;
            }
        }
        return null;
    }

    /** Adds an extension. */
    public void a(k extension) {
        extensions.add(extension);
    }

    /** The error carried by the packet, or null. */
    public z k() {
        return error;
    }

    public void setError(z error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", from=" + from + ", to=" + to + ", extensions="
                + extensions + (error != null ? ", error=" + error : "") + "]";
    }
}
