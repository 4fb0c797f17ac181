/*
 * Stand-in for the XMPP library's XMPPConnection (shrunk name org.b.a.ah): an in-process
 * connection to the stand-in talk server (stubserver.TalkServer). Connecting, SASL login with the
 * preferred registered mechanism, sending and disconnecting go to that server; its replies and
 * pushes come back through deliver().
 */
package org.b.a;

import org.b.a.b.j;
import org.b.a.b.l;
import org.b.a.b.n;

import stubserver.TalkServer;

public class ah extends c_2 {

    private final f_2 config;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile String user;
    private boolean wasConnected;

    public ah(f_2 config) {
        this.config = config;
    }

    @Override
    public void i() throws am {
        if (!TalkServer.isReachable(config.host, config.port)) {
            throw new am("XMPPError connecting to " + config.host + ":" + config.port + ".");
        }
        connected = true;
        if (!wasConnected) {
            wasConnected = true;
            fireConnectionCreated();
        }
    }

    @Override
    public void a(String username, String password, String resource) throws am {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (authenticated) {
            throw new IllegalStateException("Already logged in to server.");
        }
        ad mechanism = ae.preferredMechanism();
        if (mechanism == null) {
            throw new am("SASL authentication failed: no mechanism registered");
        }
        // Only the mechanism's initial response reaches the server, in one call; the real library
        // runs the SASL exchange over the stream, with challenges where the mechanism needs them.
        String response = mechanism.authenticate(username, config.serviceName, password);
        String jid = TalkServer.login(this, mechanism.getName(), response, config.serviceName, resource);
        if (jid == null) {
            throw new am("SASL authentication failed using mechanism " + mechanism.getName());
        }
        user = jid;
        authenticated = true;
    }

    @Override
    public void a(j packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        // Here the stub stamps a missing sender with the logged-in JID itself; with the real
        // library that is left to the server.
        if (packet.j() == null) {
            packet.i(user);
        }
        TalkServer.receive(this, packet);
    }

    @Override
    public String d() {
        return user;
    }

    @Override
    public boolean f() {
        return connected;
    }

    @Override
    public boolean g() {
        return authenticated;
    }

    @Override
    public void l() {
        if (!connected) {
            return;
        }
        if (authenticated) {
            l unavailable = new l(n.unavailable);
            unavailable.i(user);
            TalkServer.receive(this, unavailable);
        }
        closed();
        for (i listener : connectionListeners) {
            listener.a();
        }
    }

    /** The server dropped the connection (a network loss). */
    public void closeOnError(Exception error) {
        if (!connected) {
            return;
        }
        closed();
        for (i listener : connectionListeners) {
            listener.a(error);
        }
    }

    private void closed() {
        connected = false;
        authenticated = false;
        TalkServer.logout(this);
        user = null;
    }

    @Override
    public String toString() {
        return "XMPPConnection[" + config.host + ":" + config.port + ", user=" + user + "]";
    }
}
