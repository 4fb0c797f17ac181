/*
 * Stand-in for the JSON library's parse error under its shrunk name (org.c.a.a.c = json-simple
 * ParseException).
 */
package org.c.a.a;

public class c extends Exception {

    public c(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
