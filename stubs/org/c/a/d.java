/*
 * Stand-in for the JSON library's value writer under its shrunk name (org.c.a.d = json-simple
 * JSONValue); hands on to the served json-simple.
 */
package org.c.a;

import org.json.simple.JSONValue;

public final class d {

    private d() {
    }

    /** The JSON text of a map, list, string, number, boolean or null. */
    public static String a(Object value) {
        return JSONValue.toJSONString(value);
    }
}
