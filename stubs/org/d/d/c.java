/*
 * Stand-in for the HTML parser's element list under its shrunk name (org.d.d.c = jsoup Elements);
 * hands on to the served jsoup.
 */
package org.d.d;

import java.util.Iterator;

import org.d.b.i;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class c implements Iterable<i> {

    private final Elements elements;

    public c(Elements elements) {
        this.elements = elements;
    }

    @Override
    public Iterator<i> iterator() {
        final Iterator<Element> each = elements.iterator();
        return new Iterator<i>() {
            @Override
            public boolean hasNext() {
                return each.hasNext();
            }

            @Override
            public i next() {
                return new i(each.next());
            }
        };
    }
}
