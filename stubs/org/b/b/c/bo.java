/*
 * Stand-in for the XMPP library's VCard IQ (shrunk name org.b.b.c.bo, vcard-temp): fields, email
 * and avatar; a(connection, jid) loads someone's card through an IQ get and its reply by id.
 */
package org.b.b.c;

import java.util.HashMap;
import java.util.Map;

import org.b.a.am;
import org.b.a.c_2;
import org.b.a.k;
import org.b.a.b.d;
import org.b.a.b.j;

public class bo extends d {

    private final Map<String, String> fields = new HashMap<String, String>();
    private String email;
    private byte[] avatar;

    /** Loads the card of the given JID over the connection. */
    public void a(c_2 connection, String jid) throws am {
        if (!connection.g()) {
            throw new IllegalArgumentException("Connection is not authenticated");
        }
        h(jid);
        a(org.b.a.b.e.a);
        k collector = connection.a(new org.b.a.a.d(h()));
        connection.a(this);
        j reply = collector.a(org.b.a.ag.replyTimeout());
        collector.a();
        if (reply == null) {
            throw new am("Timeout getting VCard information");
        }
        if (reply.k() != null) {
            throw new am("Error getting VCard information", reply.k());
        }
        bo card = (bo) reply;
        fields.clear();
        fields.putAll(card.fields);
        email = card.email;
        avatar = card.avatar;
    }

    /** The avatar bytes, or null. */
    public byte[] b() {
        return avatar;
    }

    /** The email address, or null. */
    public String d() {
        return email;
    }

    /** The value of a field such as "FN", or null. */
    public String a(String field) {
        return fields.get(field);
    }

    public void setField(String field, String value) {
        fields.put(field, value);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    @Override
    public String a() {
        StringBuilder xml = new StringBuilder("<vCard xmlns=\"vcard-temp\">");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            xml.append('<').append(field.getKey()).append('>').append(field.getValue()).append("</")
                    .append(field.getKey()).append('>');
        }
        if (email != null) {
            xml.append("<EMAIL><USERID>").append(email).append("</USERID></EMAIL>");
        }
        return xml.append("</vCard>").toString();
    }
}
