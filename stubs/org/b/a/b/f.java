/*
 * Stand-in for the XMPP library's message stanza (shrunk name org.b.a.b.f): a type and a body.
 */
package org.b.a.b;

public class f extends j {

    private i type = i.normal;
    private String body;

    /** Sets the message type. */
    public void a(i type) {
        this.type = type;
    }

    /** The message type. */
    public i a() {
        return type;
    }

    /** Sets the body. */
    public void c(String body) {
        this.body = body;
    }

    /** The body. */
    public String d() {
        return body;
    }

    @Override
    public String toString() {
        return super.toString() + "{type=" + type + ", body=" + body + "}";
    }
}
