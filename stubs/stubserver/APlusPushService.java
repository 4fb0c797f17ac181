/*
 * Stand-in for the APlus push server: the director (GET http://push-server.example/director/
 * websocket/connect/<pkg>_a_<clientId>/, dev host on port 9000) answers with the address of a
 * websocket server on loopback, which keeps each client's socket by its token. A test's own call
 * push(token, json) sends a push frame ({"data":{...}}) to that client; drop(token) closes its
 * socket as the server would (close code 1001, going away).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class APlusPushService {
    private static final String DIRECTOR = "/director/websocket/connect/";
    private static final String SOCKET_PATH = "/websocket/";

    private static SocketServer server;
    /** token -> open sockets */
    static final Map<String, List<WebSocket>> sockets = new ConcurrentHashMap<>();
    /** tokens the director was asked for, in order */
    public static final List<String> directorRequests = new CopyOnWriteArrayList<>();

    private APlusPushService() {
    }

    static void install() {
        server = new SocketServer();
        server.setReuseAddr(true);
        server.start();
        for (String host : new String[]{"push-server.example", "dev.push-server.example"}) {
            StubServer.route(host, DIRECTOR, APlusPushService::director);
        }
    }

    private static void director(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestURI().getPath().substring(DIRECTOR.length()).replace("/", "");
        if (token.isEmpty()) {
            StubServer.respond(exchange, 404, "text/plain", "no client");
            return;
        }
        directorRequests.add(token);
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", "");
        StubServer.respond(exchange, 200, "text/plain", "ws://" + host + ":" + server.port() + SOCKET_PATH + token);
    }

    /** Whether the client with this token has a socket open. */
    public static boolean isConnected(String token) {
        List<WebSocket> open = sockets.get(token);
        return open != null && !open.isEmpty();
    }

    /** Sends a push frame to every socket of this client; returns how many got it. */
    public static int push(String token, String json) {
        int sent = 0;
        for (WebSocket socket : sockets.getOrDefault(token, List.of())) {
            if (socket.isOpen()) {
                socket.send(json);
                sent++;
            }
        }
        return sent;
    }

    /** Closes this client's sockets from the server side. */
    public static void drop(String token) {
        for (WebSocket socket : sockets.getOrDefault(token, List.of())) {
            socket.close(1001, "server going away");
        }
    }

    private static final class SocketServer extends WebSocketServer {
        private volatile int boundPort;

        SocketServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        synchronized int port() {
            while (boundPort == 0) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                if (boundPort == 0) {
                    boundPort = getPort();
                }
            }
            return boundPort;
        }

        private static String token(WebSocket socket) {
            String path = socket.getResourceDescriptor();
            return path.startsWith(SOCKET_PATH) ? path.substring(SOCKET_PATH.length()) : path;
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            sockets.computeIfAbsent(token(socket), t -> new CopyOnWriteArrayList<>()).add(socket);
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            List<WebSocket> open = sockets.get(token(socket));
            if (open != null) {
                open.remove(socket);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
        }

        @Override
        public void onError(WebSocket socket, Exception ex) {
        }

        @Override
        public synchronized void onStart() {
            boundPort = getPort();
            notifyAll();
        }
    }
}
