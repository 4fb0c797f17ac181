/*
 * Stand-in for the SIP proxy (P-CSCF) and relay (TURN) look-up servers (proxy.example,
 * proxy-dev.example, relay.example). A GET on /<user id> carries its JSON request in the "request"
 * header: {"method":"getCscf"|"getTurn","param":{"realm":...}}. The service keeps a pool of P-CSCFs
 * and of relays on loopback, assigns each user one of each (round robin, then sticky) and answers
 * {"statusCode":200,"server":{...}}; a user id missing gives 404, an unknown method 400.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SipLookupService {

    /** P-CSCFs: address and TCP port. */
    private static final Object[][] PROXIES = {{"127.0.0.1", 5060}, {"127.0.0.1", 5062}};
    /** Relays: address, TCP, UDP and TLS port. */
    private static final Object[][] RELAYS = {{"127.0.0.1", 3478, 3478, 5349}, {"127.0.0.1", 3480, 3480, 5351}};

    private static final Map<String, Integer> proxyOfUser = new ConcurrentHashMap<>();
    private static final Map<String, Integer> relayOfUser = new ConcurrentHashMap<>();
    private static final AtomicInteger nextProxy = new AtomicInteger();
    private static final AtomicInteger nextRelay = new AtomicInteger();

    private SipLookupService() {
    }

    static void install() {
        for (String host : new String[] {"proxy.example", "proxy-dev.example", "relay.example"}) {
            StubServer.route(host, "/", SipLookupService::handle);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String user = exchange.getRequestURI().getPath().substring(1);
        JSONObject reply = new JSONObject();
        try {
            String method = null;
            String request = exchange.getRequestHeaders().getFirst("request");
            if (request != null) {
                method = new JSONObject(request).optString("method", null);
            }
            if (user.isEmpty()) {
                reply.put("statusCode", 404);
            } else if ("getCscf".equals(method)) {
                Object[] proxy = PROXIES[proxyOfUser.computeIfAbsent(user, u -> nextProxy.getAndIncrement() % PROXIES.length)];
                reply.put("statusCode", 200);
                reply.put("server", new JSONObject().put("addr", proxy[0]).put("tcpPort", proxy[1]));
            } else if ("getTurn".equals(method)) {
                Object[] relay = RELAYS[relayOfUser.computeIfAbsent(user, u -> nextRelay.getAndIncrement() % RELAYS.length)];
                reply.put("statusCode", 200);
                reply.put("server", new JSONObject().put("addr", relay[0]).put("tcpPort", relay[1])
                        .put("udpPort", relay[2]).put("tlsPort", relay[3]));
            } else {
                reply.put("statusCode", 400);
            }
        } catch (JSONException e) {
            StubServer.respond(exchange, 400, "text/plain", "bad request header");
            return;
        }
        StubServer.respond(exchange, 200, "application/json", reply.toString());
    }
}
