/*
 * Stand-in for the XMPP library's roster item (shrunk name org.b.a.b.u): JID, name, subscription.
 */
package org.b.a.b;

public class u {

    private final String user;
    private final String name;
    private w type = w.none;
    private Object status;

    public u(String user, String name) {
        this.user = user;
        this.name = name;
    }

    /** Sets the subscription type. */
    public void a(w type) {
        this.type = type;
    }

    /** The JID. */
    public String a() {
        return user;
    }

    /** The name, or null. */
    public String b() {
        return name;
    }

    /** The subscription type. */
    public w c() {
        return type;
    }

    /** The ask status (pending subscription), or null. */
    public Object d() {
        return status;
    }

    @Override
    public String toString() {
        return user + "(" + name + ", " + type + ")";
    }
}
