/*
 * Stand-in for the XMPP library's Google jingleinfo result (shrunk name org.b.b.c.t,
 * google:jingleinfo): the STUN server, the relay host and its token. t() makes the blocking relay
 * request that turns the token into the relay port and credentials (at the stand-in talk server).
 */
package org.b.b.c;

import org.b.a.b.d;

import stubserver.TalkServer;

public class t extends d {

    private String stunHost;
    private int stunPort;
    private String relayHost;
    private String relayToken;
    private int relayPort;
    private String relayUser;
    private String relayPassword;

    public t() {
        a(org.b.a.b.e.c);
    }

    public void setStun(String host, int port) {
        stunHost = host;
        stunPort = port;
    }

    public void setRelay(String host, String token) {
        relayHost = host;
        relayToken = token;
    }

    /** The STUN host. */
    public String b() {
        return stunHost;
    }

    /** The STUN port. */
    public int d() {
        return stunPort;
    }

    /** The relay host. */
    public String f() {
        return relayHost;
    }

    /** The relay port, known after t(). */
    public int q() {
        return relayPort;
    }

    /** The relay user name, known after t(). */
    public String r() {
        return relayUser;
    }

    /** The relay password, known after t(). */
    public String s() {
        return relayPassword;
    }

    /** Requests a relay session with the token; fills port, user and password. */
    public void t() {
        if (relayHost == null || relayToken == null) {
            return;
        }
        String[] session = TalkServer.createRelaySession(relayHost, relayToken);
        if (session != null) {
            relayPort = Integer.parseInt(session[0]);
            relayUser = session[1];
            relayPassword = session[2];
        }
    }

    @Override
    public String a() {
        return "<query xmlns=\"google:jingleinfo\"><stun><server host=\"" + stunHost + "\" udp=\"" + stunPort
                + "\"/></stun><relay><token>" + relayToken + "</token><server host=\"" + relayHost
                + "\"/></relay></query>";
    }
}
