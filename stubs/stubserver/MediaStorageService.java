/*
 * Stand-in for the media object storage (the S3 bucket the app's media goes to), reached by the
 * S3 client stand-in at http://s3.amazonaws.com/<bucket>/<key>. PUT stores an object, GET returns
 * it. Each request must carry credentials MediaTokenService issued ("Authorization: AWS <accessKey>"
 * and "x-amz-security-token"): an unknown one answers 403 InvalidAccessKeyId, an expired one 400
 * ExpiredToken, a transfer outside the granted prefix 403 AccessDenied, a missing object 404 NoSuchKey
 * (the error code is the plain-text body).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaStorageService {

    static final String HOST = "s3.amazonaws.com";

    /** Objects by "bucket/key". */
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

    private MediaStorageService() {
    }

    static void install() {
        StubServer.route(HOST, "/", MediaStorageService::handle);
    }

    /** The stored object, or null. */
    public static byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** Stores an object, as another device's upload would. */
    public static void putObject(String bucket, String key, byte[] data) {
        objects.put(bucket + "/" + key, data);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
        int slash = path.indexOf('/');
        if (slash <= 0) {
            StubServer.respond(exchange, 400, "text/plain", "InvalidURI");
            return;
        }
        String bucket = path.substring(0, slash);
        String key = path.substring(slash + 1);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String accessKey = authorization == null ? "" : authorization.replaceFirst("^AWS ", "").replaceFirst(":.*$", "");
        MediaTokenService.Grant grant = MediaTokenService.grants.get(accessKey);
        if (grant == null || !grant.securityToken.equals(exchange.getRequestHeaders().getFirst("x-amz-security-token"))) {
            StubServer.respond(exchange, 403, "text/plain", "InvalidAccessKeyId");
            return;
        }
        if (System.currentTimeMillis() > grant.expires) {
            StubServer.respond(exchange, 400, "text/plain", "ExpiredToken");
            return;
        }
        if (!grant.bucket.equals(bucket)) {
            StubServer.respond(exchange, 403, "text/plain", "AccessDenied");
            return;
        }
        if ("PUT".equals(exchange.getRequestMethod())) {
            if (!grant.write || !key.startsWith(grant.prefix)) {
                StubServer.respond(exchange, 403, "text/plain", "AccessDenied");
                return;
            }
            byte[] data = StubServer.body(exchange);
            objects.put(bucket + "/" + key, data);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            StubServer.respond(exchange, 200, "text/plain", new byte[0]);
        } else if ("GET".equals(exchange.getRequestMethod())) {
            if (!key.startsWith(grant.prefix)) {
                StubServer.respond(exchange, 403, "text/plain", "AccessDenied");
                return;
            }
            byte[] data = objects.get(bucket + "/" + key);
            if (data == null) {
                StubServer.respond(exchange, 404, "text/plain", "NoSuchKey");
                return;
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            StubServer.respond(exchange, 200, "application/octet-stream", data);
        } else {
            StubServer.respond(exchange, 405, "text/plain", "MethodNotAllowed");
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
