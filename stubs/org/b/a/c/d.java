/*
 * Stand-in for the XMPP library's provider manager (shrunk name org.b.a.c.d): keeps the IQ and
 * extension providers registered by element name and namespace. Stanzas reach the in-process
 * connection as objects, so nothing is parsed through them.
 */
package org.b.a.c;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d {

    private static final d instance = new d();

    private final Map<String, Object> iqProviders = new ConcurrentHashMap<String, Object>();
    private final Map<String, Object> extensionProviders = new ConcurrentHashMap<String, Object>();

    /** The shared instance. */
    public static d a() {
        return instance;
    }

    /** Registers an IQ provider (an object or a class). */
    public void a(String elementName, String namespace, Object provider) {
        iqProviders.put(elementName + "#" + namespace, provider);
    }

    /** Registers an extension provider. */
    public void b(String elementName, String namespace, Object provider) {
        extensionProviders.put(elementName + "#" + namespace, provider);
    }
}
