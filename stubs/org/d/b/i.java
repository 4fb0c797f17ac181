/*
 * Stand-in for the HTML parser's element under its shrunk name (org.d.b.i = jsoup Element); hands
 * on to the served jsoup.
 */
package org.d.b;

import org.jsoup.nodes.Element;

public class i {

    final Element element;

    public i(Element element) {
        this.element = element;
    }

    /** The value of an attribute, or "". */
    public String d(String attribute) {
        return element.attr(attribute);
    }

    /** The combined text of this element and its children. */
    public String n() {
        return element.text();
    }

    /** The elements with the given tag, this one included. */
    public org.d.d.c c(String tag) {
        return new org.d.d.c(element.getElementsByTag(tag));
    }
}
