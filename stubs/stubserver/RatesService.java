/*
 * Stand-in for the calling-rate CDN (RateConfig.getRatesUrl(): cdn.example/app/rates/ and
 * dev-config.example/android/rates/). It keeps the rate tables published to it, by file name, and
 * serves each zlib-deflated, one "code;country;rate" line per row, as the app downloads them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;

public final class RatesService {

    private static final Map<String, String> tables = new ConcurrentHashMap<>();

    private RatesService() {
    }

    static void install() {
        StubServer.route("cdn.example", "/app/rates/", RatesService::serve);
        StubServer.route("dev-config.example", "/android/rates/", RatesService::serve);
    }

    /** Publishes (or replaces) the table served under {@code fileName}. */
    public static void publish(String fileName, String table) {
        tables.put(fileName, table);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String table = tables.get(name);
        if (table == null) {
            StubServer.respond(exchange, 404, "text/plain", "no rate table " + name);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(table.getBytes(StandardCharsets.UTF_8));
        }
        StubServer.respond(exchange, 200, "application/octet-stream", out.toByteArray());
    }
}
