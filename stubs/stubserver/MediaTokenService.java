/*
 * Stand-in for the media token vending server: /phonebook/user/tvm/token on phonebook.example and
 * phonebook-dev.example:8080. HITALK clients send ?data= holding {bundleId, impu, uid, service,
 * action} AES-encrypted with the contacts key and Base64-encoded; other products send it as plain
 * JSON with sessionId, mainAccountId and toAccountId. The answer (plain JSON) carries temporary
 * storage credentials: accessKey, secretKey, securityToken, TTL (seconds) and resource
 * ["bucket:prefix"]. Action 8 (upload) grants writing under <bucket>/<service>/<owner>/; action 4
 * (download) grants reading under <bucket>/<service>/. MediaStorageService checks every transfer against the issued tokens.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaTokenService {

    static final String[] HOSTS = {"phonebook.example", "phonebook-dev.example"};
    static final String BUCKET = "hitalk-media";
    /** Lifetime of a token, in seconds. */
    static volatile long ttlSeconds = 3600;

    static final class Grant {
        final String secretKey = UUID.randomUUID().toString();
        final String securityToken = UUID.randomUUID().toString();
        final String bucket;
        final String prefix;
        final boolean write;
        volatile long expires;

        Grant(String bucket, String prefix, boolean write, long expires) {
            this.bucket = bucket;
            this.prefix = prefix;
            this.write = write;
            this.expires = expires;
        }
    }

    /** Issued grants by access key. */
    static final Map<String, Grant> grants = new ConcurrentHashMap<String, Grant>();

    private MediaTokenService() {
    }

    static void install() {
        for (String host : HOSTS) {
            StubServer.route(host, "/phonebook/user/tvm/token", MediaTokenService::handle);
        }
    }

    /** Makes every token issued so far expire now, as time running out would. */
    public static void expireAll() {
        for (Grant grant : grants.values()) {
            grant.expires = 0;
        }
    }

    public static int issuedCount() {
        return grants.size();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String data = StubServer.params(exchange).get("data");
            JSONObject request = null;
            try {
                request = new JSONObject(data);
            } catch (JSONException encrypted) {
                for (String key : PhonebookService.KEYS) {
                    try {
                        request = new JSONObject(PhonebookService.decrypt(data, key, false));
                        break;
                    } catch (Exception wrongKey) {
                        // try the next key
                    }
                }
            }
            if (request == null) {
                throw new IllegalArgumentException("payload does not decrypt");
            }
            int action = Integer.parseInt(request.getString("action"));
            String owner = request.has("impu") ? PhonebookService.numberOf(request.getString("impu"))
                    : request.getString("mainAccountId");
            String service = request.optString("service", "message");
            boolean write = action == 8;
            String prefix = write ? service + "/" + owner + "/" : service + "/";
            String accessKey = "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            Grant grant = new Grant(BUCKET, prefix, write, System.currentTimeMillis() + ttlSeconds * 1000);
            grants.put(accessKey, grant);
            answer = new JSONObject().put("result", new JSONObject().put("statusCode", 200).put("desc", "OK"))
                    .put("data", new JSONObject().put("accessKey", accessKey).put("secretKey", grant.secretKey)
                            .put("securityToken", grant.securityToken).put("TTL", ttlSeconds)
                            .put("resource", new JSONArray().put(BUCKET + ":" + prefix)));
        } catch (Exception e) {
            try {
                answer = new JSONObject().put("result", new JSONObject().put("statusCode", 400).put("desc", String.valueOf(e)));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        StubServer.respond(exchange, 200, "application/json", answer.toString());
    }
}
