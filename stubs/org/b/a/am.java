/*
 * Stand-in for the XMPP library's XMPPException (shrunk name org.b.a.am).
 */
package org.b.a;

import org.b.a.b.z;

public class am extends Exception {

    private final z error;

    public am(String message) {
        this(message, null);
    }

    public am(String message, z error) {
        super(message);
        this.error = error;
    }

    /** The stanza error, or null. */
    public z a() {
        return error;
    }
}
