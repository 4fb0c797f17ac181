/*
 * Stand-in for the XMPP library's stanza error (shrunk name org.b.a.b.z): code, type and
 * application extensions.
 */
package org.b.a.b;

import java.util.ArrayList;
import java.util.List;

public class z {

    private final int code;
    private final ac type;
    private final List<k> extensions = new ArrayList<k>();

    public z(int code, ac type) {
        this.code = code;
        this.type = type;
    }

    /** The error code. */
    public int b() {
        return code;
    }

    /** The error type. */
    public ac a() {
        return type;
    }

    /** The application extension with the given element name and namespace, or null. */
    public k a(String elementName, String namespace) {
        for (k extension : extensions) {
            if (elementName.equals(extension.getElementName()) && namespace.equals(extension.getNamespace())) {
                return extension;
            }
        }
        return null;
    }

    public void addExtension(k extension) {
        extensions.add(extension);
    }

    @Override
    public String toString() {
        return code + " " + type;
    }
}
