/*
 * Stand-in for the XMPP library's IQ (shrunk name org.b.a.b.d): a packet with a type and a child
 * element given by the subclass.
 */
package org.b.a.b;

public abstract class d extends j {

    private e type = e.a;

    /** The child element as XML, or null for none. */
    public abstract String a();

    /** Sets the IQ type. */
    public void a(e type) {
        this.type = type;
    }

    /** The IQ type. */
    public e e() {
        return type;
    }

    @Override
    public String toString() {
        return super.toString() + "{type=" + type + ", child=" + a() + "}";
    }
}
