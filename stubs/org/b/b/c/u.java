/*
 * Stand-in for the XMPP library's Google session IQ (shrunk name org.b.b.c.u,
 * <session xmlns="http://www.google.com/session">): session id, initiator, type, and the reason
 * text a TERMINATE carries.
 */
package org.b.b.c;

import org.b.a.b.d;

public class u extends d {

    private String sessionId;
    private String initiator;
    private v type;
    private String reasonText;

    public u() {
        a(org.b.a.b.e.b);
    }

    /** Sets the session id. */
    public void a(String sessionId) {
        this.sessionId = sessionId;
    }

    /** Sets the initiator. */
    public void b(String initiator) {
        this.initiator = initiator;
    }

    /** Sets the session type. */
    public void a(v type) {
        this.type = type;
    }

    /** The session type. */
    public v b() {
        return type;
    }

    /** The session id. */
    public String d() {
        return sessionId;
    }

    /** The reason text of a TERMINATE, or null. */
    public String q() {
        return reasonText;
    }

    public void setReasonText(String text) {
        reasonText = text;
    }

    @Override
    public String a() {
        return "<session xmlns=\"http://www.google.com/session\" type=\""
                + (type != null ? type.name().toLowerCase() : "") + "\" id=\"" + sessionId + "\" initiator=\""
                + initiator + "\"/>";
    }
}
