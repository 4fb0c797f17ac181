/*
 * Stand-in for the XMPP library's vcard-temp:x:update presence extension (shrunk name
 * org.b.b.c.ab): the avatar photo hash.
 */
package org.b.b.c;

import org.b.a.b.k;

public class ab implements k {

    private final String photoHash;

    public ab(String photoHash) {
        this.photoHash = photoHash;
    }

    /** The photo hash. */
    public String d() {
        return photoHash;
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "vcard-temp:x:update";
    }
}
