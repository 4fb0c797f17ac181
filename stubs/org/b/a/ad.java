/*
 * Stand-in for the XMPP library's SASL mechanism (shrunk name org.b.a.ad): builds the initial
 * authentication response that the connection hands to the server.
 */
package org.b.a;

public abstract class ad {

    /** The mechanism name. */
    protected abstract String a();

    /** The initial response for the given user, service and password. */
    protected abstract String a(String username, String service, String password);

    public final String getName() {
        return a();
    }

    public final String authenticate(String username, String service, String password) {
        return a(username, service, password);
    }
}
