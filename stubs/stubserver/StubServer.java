/*
 * Stand-in for the app's servers (provisioning, phonebook, media tokens and storage, credits, payments,
 * remote config, push tokens, SIP proxy and relay look-ups, reports). One in-process HTTP and HTTPS
 * server on loopback; stubs/hosts points the code's host names here, stubs/stubserver.jks is its
 * self-signed certificate. Each service registers its routes by host and path and keeps its own state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Plain HTTP ports the code's URLs name. */
    private static final int[] HTTP_PORTS = {80, 5000, 8080, 8081, 9000};
    private static final int HTTPS_PORT = 443;

    private static final class Route {
        final String host;
        final String prefix;
        final HttpHandler handler;

        Route(String host, String prefix, HttpHandler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> routes = new CopyOnWriteArrayList<>();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static boolean started;

    private StubServer() {
    }

    /** Starts the server once, with every service's routes. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            for (int port : HTTP_PORTS) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                servers.add(server);
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            servers.add(https);
            for (HttpServer server : servers) {
                server.createContext("/", StubServer::dispatch);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
        installServices();
    }

    private static void installServices() {
        SipLookupService.install();
        VoiceService.install();
        ConfigService.install();
        ProvisioningService.install();
        PhonebookService.install();
        MediaTokenService.install();
        MediaStorageService.install();
        BillingService.install();
        RatesService.install();
        CreditsService.install();
        PaymentService.install();
        APlusPushService.install();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            store.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "stubpass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static File keyStoreFile() {
        String path = System.getProperty("javax.net.ssl.trustStore");
        // The javax.net.ssl.trustStore property normally names the certificates a client trusts.
        // Here its file is loaded as this server's own key store, with the fixed password
        // "stubpass". When the property is unset, stubs/stubserver.jks is used instead.
        return path != null ? new File(path) : new File("stubs/stubserver.jks");
    }

    /** Serves paths starting with {@code prefix} on {@code host} ("*" for any host). */
    public static void route(String host, String prefix, HttpHandler handler) {
        routes.add(0, new Route(host, prefix, handler));
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Route best = null;
        for (Route route : routes) {
            if ((route.host.equals("*") || route.host.equalsIgnoreCase(host)) && path.startsWith(route.prefix)
                    && (best == null || route.prefix.length() > best.prefix.length())) {
                best = route;
            }
        }
        try {
            if (best == null) {
                respond(exchange, 404, "text/plain", "no such path");
            } else {
                best.handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            respond(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    /** The query string's parameters, and a form-encoded body's when there is one. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void respond(HttpExchange exchange, int code, String type, String text) throws IOException {
        respond(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void respond(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
