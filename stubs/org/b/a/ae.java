/*
 * Stand-in for the XMPP library's SASL authentication registry (shrunk name org.b.a.ae): mechanism
 * classes by name, and the preferred (enabled) ones in order.
 */
package org.b.a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ae {

    private static final Map<String, Class<?>> mechanisms = new LinkedHashMap<String, Class<?>>();
    private static final List<String> preferred = new ArrayList<String>();

    private ae() {
    }

    /** Registers a mechanism class under its name. */
    public static synchronized void a(String name, Class<?> mechanism) {
        mechanisms.put(name, mechanism);
    }

    /** Puts a registered mechanism first among the preferred ones. */
    public static synchronized void a(String name) {
        preferred.remove(name);
        preferred.add(0, name);
    }

    /** The first preferred mechanism that is registered, as a new instance; null if none. */
    static synchronized ad preferredMechanism() {
        for (String name : preferred) {
            Class<?> type = mechanisms.get(name);
            if (type != null) {
                try {
                    return (ad) type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("SASL mechanism " + name + " cannot be built", e);
                }
            }
        }
        return null;
    }
}
