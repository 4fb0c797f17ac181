/*
 * Stand-in for the XMPP library's Google new-mail notification IQ (shrunk name org.b.b.c.aa,
 * <new-mail xmlns="google:mail:notify"/>), pushed by the server when mail or a voice SMS arrives.
 */
package org.b.b.c;

import org.b.a.b.d;

public class aa extends d {

    public aa() {
        a(org.b.a.b.e.b);
    }

    @Override
    public String a() {
        return "<new-mail xmlns=\"google:mail:notify\"/>";
    }
}
