/*
 * Stand-in for the carrier-billing servers the billing library (packages mp, mp.billing,
 * billing.core) talks to. Services are the shipped service XMLs in stubs/stubserver/billing/
 * (<serviceId>.xml, secrets in secrets.properties) plus any a test adds with addService.
 *   GET https://api.payments.example/api/services/in-app-library/android/<id>.zip?...&sig=
 *       the service bundle: a zip holding xml/<id>.xml, header Fortumo-BundleVersion; 304 when the
 *       client's bundleversion is current, 404 unknown service, 403 wrong signature (app secret)
 *   GET https://api.payments.example/api/in-app-payments/confirm/<svc>/<user>/<requestId>/<sig>
 *       <response><status>CONFIRMED|BILLFAIL|NOREQ|SECERR</status><phone/></response>
 *   GET https://a.fortumo.com/api/in-app-payments/list-by-product/<svc>/<device>/<product>/<sig>
 *       <payments_list_response><status>OK</status><payments><payment .../></payments></...>
 *   GET https://api.billing.example/in-app/android/translations/<version>.zip   (putTranslation)
 *   POST https://stats.example/api/v1/in-app/android.json   gzip JSON sessions, kept in sessions
 * No premium SMS reaches this server, so every payment stays unpaid (NOREQ) until a test's own
 * call says the operator billed it (pay) or refused it (fail), passing the MO text it sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the billing routes from static maps that the handlers share with a test's own calls:
 * services holds each service's secret and XML, payments holds the outcomes that pay and fail
 * record under the MO text's request id, and translations holds strings per version. The bundle,
 * confirm and list-by-product handlers each check an MD5 hex signature ending in the service
 * secret. For the bundle, the signed text is every query parameter but sig, sorted by name and
 * joined as name=value with no separator; for the other two, it is the first three path segments.
 * The bundle version is the first 12 hex digits of the MD5 of the service XML, so replacing a
 * service through addService changes the version and ends the 304 answers. A confirm answers NOREQ
 * for a request id that pay or fail never settled, or one settled for another service or user. The
 * product list matches on the service id and on the product text, which is the MO words between
 * the sku and the request id.
 */
public final class BillingService {

    static final class Service {
        final String secret;
        final String xml;

        Service(String secret, String xml) {
            this.secret = secret;
            this.xml = xml;
        }
    }

    static final class Payment {
        final String serviceId;
        final String userId;
        final String product;
        final String requestId;
        String status;

        Payment(String serviceId, String userId, String product, String requestId) {
            this.serviceId = serviceId;
            this.userId = userId;
            this.product = product;
            this.requestId = requestId;
        }
    }

    static final Map<String, Service> services = new ConcurrentHashMap<>();
    static final Map<String, Payment> payments = new ConcurrentHashMap<>();
    static final Map<Integer, Map<String, String>> translations = new ConcurrentHashMap<>();
    /** The statistics sessions posted so far, as JSON text. */
    public static final List<String> sessions = new CopyOnWriteArrayList<>();

    private BillingService() {
    }

    static void install() {
        loadShippedServices();
        StubServer.route("api.payments.example", "/api/services/in-app-library/android/", BillingService::bundle);
        StubServer.route("api.payments.example", "/api/in-app-payments/confirm/", BillingService::confirm);
        StubServer.route("a.fortumo.com", "/api/in-app-payments/list-by-product/", BillingService::listByProduct);
        StubServer.route("api.billing.example", "/in-app/android/translations/", BillingService::translation);
        StubServer.route("stats.example", "/api/v1/in-app/android.json", BillingService::stats);
    }

    private static void loadShippedServices() {
        File dir = new File("stubs/stubserver/billing");
        Properties secrets = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "secrets.properties"))) {
            secrets.load(in);
            for (String id : secrets.stringPropertyNames()) {
                File xml = new File(dir, id + ".xml");
                if (xml.exists()) {
                    addService(id, secrets.getProperty(id), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // no shipped services; tests add their own
        }
    }

    /** Adds (or replaces) a service: its id, its in-app secret and its service XML. */
    public static void addService(String serviceId, String secret, String xml) {
        services.put(serviceId, new Service(secret, xml));
    }

    /** The operator billed the premium SMS with this text: its payment is confirmed. */
    public static void pay(String moText) {
        settle(moText, "CONFIRMED");
    }

    /** The operator refused to bill the premium SMS with this text. */
    public static void fail(String moText) {
        settle(moText, "BILLFAIL");
    }

    /** Adds a translated string to a translation version. */
    public static void putTranslation(int version, String name, String text) {
        translations.computeIfAbsent(version, v -> new ConcurrentHashMap<>()).put(name, text);
    }

    /** MO text: keyword serviceId userId sku product... requestId pricecode [mNNN] [Cchannel]. */
    private static void settle(String moText, String status) {
        List<String> parts = new ArrayList<>(List.of(moText.trim().split(" ")));
        while (parts.size() > 6) {
            String last = parts.get(parts.size() - 1);
            if (last.matches("m\\d+") || last.matches("C.*")) {
                parts.remove(parts.size() - 1);
            } else {
                break;
            }
        }
        if (parts.size() < 7) {
            throw new IllegalArgumentException("not a payment SMS: " + moText);
        }
        String requestId = parts.get(parts.size() - 2);
        String product = String.join(" ", parts.subList(4, parts.size() - 2));
        Payment payment = new Payment(parts.get(1), parts.get(2), product, requestId);
        payment.status = status;
        payments.put(requestId, payment);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path's segments after the route's prefix. */
    private static String[] segments(HttpExchange exchange, String prefix) {
        String rest = exchange.getRequestURI().getPath().substring(prefix.length());
        return rest.split("/");
    }

    private static void bundle(HttpExchange exchange) throws IOException {
        String name = segments(exchange, "/api/services/in-app-library/android/")[0];
        String serviceId = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
        Service service = services.get(serviceId);
        if (service == null) {
            StubServer.respond(exchange, 404, "text/plain", "no such service");
            return;
        }
        Map<String, String> params = new TreeMap<>(StubServer.params(exchange));
        String sig = params.remove("sig");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (sig == null || !sig.equals(md5(signed + service.secret))) {
            StubServer.respond(exchange, 403, "text/plain", "wrong secret");
            return;
        }
        String version = md5(service.xml).substring(0, 12);
        if (version.equals(params.get("bundleversion"))) {
            StubServer.respond(exchange, 304, "text/plain", "");
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("xml/" + serviceId + ".xml"));
            out.write(service.xml.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        exchange.getResponseHeaders().set("Fortumo-BundleVersion", version);
        StubServer.respond(exchange, 200, "application/zip", zip.toByteArray());
    }

    private static void confirm(HttpExchange exchange) throws IOException {
        String[] path = segments(exchange, "/api/in-app-payments/confirm/");
        String status;
        Service service = path.length == 4 ? services.get(path[0]) : null;
        if (service == null || !path[3].equals(md5(path[0] + path[1] + path[2] + service.secret))) {
            status = "SECERR";
        } else {
            Payment payment = payments.get(path[2]);
            status = payment != null && payment.serviceId.equals(path[0]) && payment.userId.equals(path[1]) ? payment.status : "NOREQ";
        }
        StubServer.respond(exchange, 200, "text/xml", "<response><status>" + status + "</status><phone></phone></response>");
    }

    private static void listByProduct(HttpExchange exchange) throws IOException {
        String[] path = segments(exchange, "/api/in-app-payments/list-by-product/");
        Service service = path.length == 4 ? services.get(path[0]) : null;
        if (service == null || !path[3].equals(md5(path[0] + path[1] + path[2] + service.secret))) {
            StubServer.respond(exchange, 403, "text/xml", "<payments_list_response><status>SECERR</status></payments_list_response>");
            return;
        }
        StringBuilder xml = new StringBuilder("<payments_list_response><status>OK</status><payments>");
        for (Payment payment : payments.values()) {
            if (payment.serviceId.equals(path[0]) && payment.product.equals(path[2])) {
                xml.append("<payment product_name=\"").append(payment.product).append("\" status=\"").append(payment.status)
                        .append("\" payment_code=\"").append(payment.requestId).append("\"/>");
            }
        }
        xml.append("</payments></payments_list_response>");
        StubServer.respond(exchange, 200, "text/xml", xml.toString());
    }

    private static void translation(HttpExchange exchange) throws IOException {
        String name = segments(exchange, "/in-app/android/translations/")[0];
        Map<String, String> strings;
        try {
            strings = translations.get(Integer.parseInt(name.replace(".zip", "")));
        } catch (NumberFormatException e) {
            strings = null;
        }
        if (strings == null) {
            StubServer.respond(exchange, 404, "text/plain", "no such translation");
            return;
        }
        StringBuilder xml = new StringBuilder("<resources>");
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            xml.append("<string name=\"").append(entry.getKey()).append("\">").append(entry.getValue()).append("</string>");
        }
        xml.append("</resources>");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("fortumo_res/values-en/strings.xml"));
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        StubServer.respond(exchange, 200, "application/zip", zip.toByteArray());
    }

    private static void stats(HttpExchange exchange) throws IOException {
        byte[] body = StubServer.body(exchange);
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        sessions.add(new String(body, StandardCharsets.UTF_8));
        StubServer.respond(exchange, 200, "application/json", "{}");
    }
}
