/*
 * Stand-in for the Google Talk XMPP service (talk.google.com:5222) behind the in-process XMPP
 * connection stand-in (org.b.a.ah). It keeps accounts and their passwords, rosters, vCards and
 * presences; checks X-GOOGLE-TOKEN logins; answers roster, vCard and jingleinfo IQs and any other
 * get/set IQ by id; routes messages, presences and session IQs between the signed-in sessions;
 * acks session IQs for a peer that is not signed in here, and answers a call to a bare
 * voice.google.com address with the 302 redirect. A run reads what the client sent (awaitSent)
 * and delivers stanzas as the network would (deliver).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.b.a.ah;
import org.b.a.b.ac;
import org.b.a.b.d;
import org.b.a.b.e;
import org.b.a.b.f;
import org.b.a.b.j;
import org.b.a.b.l;
import org.b.a.b.n;
import org.b.a.b.t;
import org.b.a.b.u;
import org.b.a.b.w;
import org.b.a.b.z;
import org.b.b.c.bg;
import org.b.b.c.bo;

public final class TalkServer {

    /** The relay (TURN) server handed out in jingleinfo replies. */
    public static final String RELAY_HOST = "relay.example";
    public static final int RELAY_PORT = 3478;
    public static final String STUN_HOST = "relay.example";
    public static final int STUN_PORT = 3478;

    private static final class Account {
        final String password;
        final List<u> roster = new CopyOnWriteArrayList<u>();
        final bo card = new bo();

        Account(String password) {
            this.password = password;
        }
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** Signed-in sessions by full JID. */
    private static final Map<String, ah> sessions = new ConcurrentHashMap<String, ah>();
    /** Last available presence by full JID (signed-in sessions and buddies set by a run). */
    private static final Map<String, l> presences = new ConcurrentHashMap<String, l>();
    private static final Map<String, String[]> relayTokens = new ConcurrentHashMap<String, String[]>();
    private static final List<j> sent = new ArrayList<j>();
    private static volatile boolean reachable = true;

    private TalkServer() {
    }

    // ---- set-up by a run

    public static void addAccount(String bareJid, String password) {
        accounts.put(bare(bareJid), new Account(password));
    }

    public static void addRosterItem(String owner, String jid, String name, w subscription) {
        u item = new u(jid, name);
        item.a(subscription);
        account(owner).roster.add(item);
    }

    public static void setVCard(String jid, String fullName, String email, byte[] photo) {
        bo card = account(jid).card;
        card.setField("FN", fullName);
        card.setEmail(email);
        card.setAvatar(photo);
    }

    /** Sets (or, with an unavailable presence, clears) a buddy's presence and tells the watchers. */
    public static void setPresence(String fullJid, l presence) {
        presence.i(fullJid);
        if (presence.a() == n.unavailable) {
            presences.remove(fullJid);
        } else {
            presences.put(fullJid, presence);
        }
        for (ah session : sessions.values()) {
            if (inRoster(session.d(), fullJid)) {
                session.deliver(presence);
            }
        }
    }

    public static void setReachable(boolean value) {
        reachable = value;
    }

    public static void reset() {
        for (ah session : new ArrayList<ah>(sessions.values())) {
            session.l();
        }
        accounts.clear();
        sessions.clear();
        presences.clear();
        relayTokens.clear();
        synchronized (sent) {
            sent.clear();
        }
        reachable = true;
    }

    // ---- what a run reads and delivers

    /** The first stanza a client sent that matches, waiting up to timeoutMs; null if none came. */
    public static <T extends j> T awaitSent(Class<T> type, Predicate<T> match, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (sent) {
            while (true) {
                for (j packet : sent) {
                    if (type.isInstance(packet) && match.test(type.cast(packet))) {
                        return type.cast(packet);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    sent.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /** Delivers a stanza to the session(s) of a full or bare JID, as the network would. */
    public static void deliver(String to, j packet) {
        packet.h(to);
        for (ah session : sessionsOf(to)) {
            session.deliver(packet);
        }
    }

    // ---- what the connection stand-in calls

    public static boolean isReachable(String host, int port) {
        // Host and port are ignored. Every address answers with the one flag that setReachable
        // sets, whereas a real connection attempt depends on the server it names.
        return reachable;
    }

    /** Checks the SASL response; returns the bound full JID, or null when authentication fails. */
    public static String login(ah connection, String mechanism, String response, String service, String resource) {
        if (!"X-GOOGLE-TOKEN".equals(mechanism) || response == null) {
            return null;
        }
        String[] parts = new String(Base64.getDecoder().decode(response), StandardCharsets.UTF_8).split("\0", -1);
        if (parts.length != 3) {
            return null;
        }
        Account account = accounts.get(bare(parts[1]));
        if (account == null || !account.password.equals(parts[2])) {
            return null;
        }
        String jid = bare(parts[1]) + "/" + (resource != null ? resource : "default")
                + String.format("%08X", new java.util.Random().nextInt());
        sessions.put(jid, connection);
        return jid;
    }

    public static void logout(ah connection) {
        String jid = connection.d();
        if (jid != null) {
            sessions.remove(jid);
            presences.remove(jid);
        }
    }

    /** A stanza a client sent. */
    public static void receive(ah connection, j packet) {
        synchronized (sent) {
            sent.add(packet);
            sent.notifyAll();
        }
        String from = connection.d();
        if (packet instanceof l) {
            onPresence(connection, from, (l) packet);
        } else if (packet instanceof f) {
            for (ah session : sessionsOf(packet.i())) {
                session.deliver(packet);
            }
        } else if (packet instanceof d) {
            onIq(connection, from, (d) packet);
        }
    }

    /** The relay port and credentials for a token handed out in a jingleinfo reply. */
    public static String[] createRelaySession(String host, String token) {
        return RELAY_HOST.equals(host) ? relayTokens.get(token) : null;
    }

    // ---- server work

    private static void onPresence(ah connection, String from, l presence) {
        if (presence.a() == n.available) {
            boolean first = !presences.containsKey(from);
            presences.put(from, presence);
            if (first) {
                for (l buddy : presences.values()) {
                    if (buddy != presence && inRoster(from, buddy.j())) {
                        connection.deliver(buddy);
                    }
                }
            }
        } else if (presence.a() == n.unavailable) {
            presences.remove(from);
        } else if (presence.i() != null) {
            for (ah session : sessionsOf(presence.i())) {
                session.deliver(presence);
            }
            return;
        } else {
            return;
        }
        for (ah session : sessions.values()) {
            if (session != connection && inRoster(session.d(), from)) {
                session.deliver(presence);
            }
        }
    }

    private static void onIq(ah connection, String from, d iq) {
        if (iq.e() == e.c || iq.e() == e.d) {
            for (ah session : sessionsOf(iq.i())) {
                session.deliver(iq);
            }
            return;
        }
        d reply;
        if (iq instanceof t) {
            reply = roster(from, (t) iq);
        } else if (iq instanceof bo) {
            reply = vCard(iq.i() != null ? iq.i() : from);
        } else if (iq instanceof org.b.b.c.u) {
            String to = iq.i();
            if (to != null && bare(to).endsWith("@voice.google.com") && !to.contains("/")) {
                reply = result();
                reply.a(e.d);
                z error = new z(302, ac.MODIFY);
                error.addExtension(new bg(to + "/srvres-" + UUID.randomUUID().toString().substring(0, 8)));
                reply.setError(error);
            } else if (!sessionsOf(to).isEmpty()) {
                for (ah session : sessionsOf(to)) {
                    session.deliver(iq);
                }
                return;
            } else {
                reply = result();
            }
        } else if (iq.a() != null && iq.a().contains("google:jingleinfo")) {
            org.b.b.c.t info = new org.b.b.c.t();
            String token = UUID.randomUUID().toString();
            relayTokens.put(token, new String[] {String.valueOf(RELAY_PORT), bare(from), UUID.randomUUID().toString()});
            info.setStun(STUN_HOST, STUN_PORT);
            info.setRelay(RELAY_HOST, token);
            reply = info;
        } else {
            // Any other get or set IQ gets an empty result here. An XMPP server would instead
            // answer a request it does not support with a service-unavailable error.
            reply = result();
        }
        reply.g(iq.h());
        reply.h(from);
        reply.i(iq.i() != null ? iq.i() : bare(from));
        connection.deliver(reply);
    }

    private static d roster(String from, t request) {
        Account account = accounts.get(bare(from));
        t reply = new t();
        reply.a(e.c);
        if (account == null) {
            return reply;
        }
        if (request.e() == e.b) {
            t push = new t();
            push.a(e.b);
            for (u item : request.f()) {
                account.roster.removeIf(old -> old.a().equals(item.a()));
                if (item.c() != w.remove) {
                    account.roster.add(item);
                }
                push.a(item);
            }
            for (ah session : sessionsOf(bare(from))) {
                session.deliver(push);
            }
        } else {
            for (u item : account.roster) {
                reply.a(item);
            }
        }
        return reply;
    }

    private static d vCard(String jid) {
        Account account = accounts.get(bare(jid));
        bo reply = new bo();
        reply.a(e.c);
        if (account == null) {
            reply.a(e.d);
            reply.setError(new z(404, ac.CANCEL));
            return reply;
        }
        reply.setField("FN", account.card.a("FN"));
        reply.setEmail(account.card.d());
        reply.setAvatar(account.card.b());
        return reply;
    }

    private static d result() {
        d reply = new d() {
            @Override
            public String a() {
                return null;
            }
        };
        reply.a(e.c);
        return reply;
    }

    /**
     * This checks only that the contact is on the roster, not its subscription state. Presence
     * therefore also goes to items whose subscription is none or to, whereas XMPP (RFC 6121) sends
     * presence only to contacts subscribed as from or both.
     */
    private static boolean inRoster(String owner, String jid) {
        Account account = owner != null ? accounts.get(bare(owner)) : null;
        if (account == null || jid == null) {
            return false;
        }
        for (u item : account.roster) {
            if (item.a().equalsIgnoreCase(bare(jid))) {
                return true;
            }
        }
        return false;
    }

    private static List<ah> sessionsOf(String jid) {
        List<ah> found = new ArrayList<ah>();
        if (jid == null) {
            return found;
        }
        for (Map.Entry<String, ah> session : sessions.entrySet()) {
            if (session.getKey().equals(jid) || (!jid.contains("/") && bare(session.getKey()).equalsIgnoreCase(jid))) {
                found.add(session.getValue());
            }
        }
        return found;
    }

    private static Account account(String jid) {
        Account account = accounts.get(bare(jid));
        if (account == null) {
            throw new IllegalArgumentException("no account " + jid);
        }
        return account;
    }

    private static String bare(String jid) {
        int slash = jid.indexOf('/');
        return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase();
    }
}
