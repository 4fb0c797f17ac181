/*
 * Stand-in for the framework's servers: the config CDN (remote config and alerts plists under
 * /android/configs/ and /android/alerts/), the push token server (GET ?Token&AppName&Version&TimeZone
 * &Locale&Platform&OSVersion[&Old_Token]) and the install report server (GET /rao?d&i&a&m&p).
 * The CDN serves what was last uploaded to a path (PUT), else the app's bundled copy of that kind
 * (src/main/assets/config.ini, alerts.ini); the token and report servers keep what they were sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigService {
    private static final String[] CDN_HOSTS = {"cdn.example", "config-dev.example", "dev-config.example"};
    private static final Map<String, byte[]> published = new ConcurrentHashMap<>();
    /** Registered push tokens, each with the query it came with. */
    private static final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    /** Install reports received (their query parameters), oldest first. */
    private static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private ConfigService() {
    }

    static void install() {
        for (String host : CDN_HOSTS) {
            StubServer.route(host, "/android/configs/", exchange -> cdn(exchange, "config.ini"));
            StubServer.route(host, "/android/alerts/", exchange -> cdn(exchange, "alerts.ini"));
        }
        StubServer.route("api.reseller.example", "/token", ConfigService::token);
        StubServer.route("token.partner.example", "/token", ConfigService::token);
        StubServer.route("spark.vendor.example", "/MobileAppServlet", ConfigService::token);
        StubServer.route("kitty.vendor.example", "/MobileAppServlet", ConfigService::token);
        StubServer.route("report.example", "/rao", ConfigService::report);
        StubServer.route("apps.example", "/rao", ConfigService::report);
    }

    /** Uploads a new version of a CDN file, as PUT does. */
    public static void publish(String path, byte[] data) {
        published.put(path, data);
    }

    public static Map<String, Map<String, String>> tokens() {
        return tokens;
    }

    public static List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    private static void cdn(HttpExchange exchange, String bundledName) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            publish(path, StubServer.body(exchange));
            StubServer.respond(exchange, 201, "text/plain", "stored");
            return;
        }
        if (!"GET".equals(method)) {
            StubServer.respond(exchange, 405, "text/plain", "GET or PUT");
            return;
        }
        byte[] data = published.get(path);
        if (data == null) {
            File bundled = new File("src/main/assets", bundledName);
            if (!bundled.exists()) {
                StubServer.respond(exchange, 404, "text/plain", "nothing published at " + path);
                return;
            }
            data = Files.readAllBytes(bundled.toPath());
        }
        StubServer.respond(exchange, 200, "application/x-plist", data);
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        String token = params.get("Token");
        if (token == null || token.isEmpty() || params.get("AppName") == null || params.get("Platform") == null) {
            StubServer.respond(exchange, 400, "text/plain", "Token, AppName and Platform are required");
            return;
        }
        String oldToken = params.get("Old_Token");
        if (oldToken != null) {
            tokens.remove(oldToken);
        }
        tokens.put(token, params);
        StubServer.respond(exchange, 200, "text/plain", "OK");
    }

    private static void report(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        for (String key : new String[]{"d", "i", "a", "m", "p"}) {
            if (!params.containsKey(key)) {
                StubServer.respond(exchange, 400, "text/plain", "missing " + key);
                return;
            }
        }
        reports.add(params);
        StubServer.respond(exchange, 200, "text/plain", "OK");
    }
}
