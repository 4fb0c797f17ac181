/*
 * Stand-in for the JSON library's parser under its shrunk name (org.c.a.a.b = json-simple
 * JSONParser); hands on to the served json-simple.
 */
package org.c.a.a;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class b {

    private final JSONParser parser = new JSONParser();

    /** Parses a JSON text into maps, lists, strings, numbers and booleans. */
    public Object a(String text) throws c {
        try {
            return parser.parse(text);
        } catch (ParseException e) {
            throw new c(e);
        }
    }
}
