/*
 * Stand-in for the HTML parser's document under its shrunk name (org.d.b.e = jsoup Document);
 * hands on to the served jsoup.
 */
package org.d.b;

import org.jsoup.nodes.Document;

public class e extends i {

    public e(Document document) {
        super(document);
    }
}
