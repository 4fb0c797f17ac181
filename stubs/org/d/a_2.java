/*
 * Stand-in for the HTML parser's entry point under its shrunk name (org.d.a_2 = Jsoup); hands on
 * to the served jsoup.
 */
package org.d;

import org.d.b.e;
import org.jsoup.Jsoup;

public final class a_2 {

    private a_2() {
    }

    /** Parses an HTML text into a document. */
    public static e a(String html) {
        return new e(Jsoup.parse(html));
    }
}
