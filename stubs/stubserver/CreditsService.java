/*
 * Stand-in for the credits server (https://credits.example, dev http://dev.credits.example:8081),
 * all GET .../credits/telefund/v1/<call>?data=<URL-encoded JSON>, answering
 * {"result":{"statusCode":..,"desc":..},"balance":{"uid":..,"value":".."}}:
 *   earn/reg       {bundleID, platform, uid, token, ...}  registers the user (and its push token)
 *   query/balance  {bundleID, platform, uid}               the user's balance (404 for an unknown user)
 *   buy            {platform, bundleId, uid, receipt-data, signature}: a Google Play receipt. The
 *                  signature must be the Play stand-in's HMAC-SHA256 of the receipt (else 600), the
 *                  user must exist (else 4004) and the product names its credits ("...100credits");
 *                  an order is credited once, a repeat answers the balance unchanged.
 * Credits a user earns elsewhere (offer walls, rewarded videos) come from a test's own call to earn().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CreditsService {
    /** The key the Play billing stand-in (com.android.vending.billing.PlayStoreStandIn) signs with. */
    static final String PLAY_SIGNING_KEY = "stub-play-store-signing-key";
    private static final String PREFIX = "/credits/telefund/v1/";

    /** uid -> balance */
    static final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();
    /** uid -> push token sent with earn/reg */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** orders and payment codes already credited */
    static final Set<String> credited = ConcurrentHashMap.newKeySet();

    private CreditsService() {
    }

    static void install() {
        for (String host : new String[]{"credits.example", "dev.credits.example"}) {
            StubServer.route(host, PREFIX + "earn/reg", CreditsService::register);
            StubServer.route(host, PREFIX + "query/balance", CreditsService::balance);
            StubServer.route(host, PREFIX + "buy", CreditsService::buy);
        }
    }

    /** Credits a registered user earned (an offer wall or video reward); returns the new balance. */
    public static synchronized String earn(String uid, String amount) {
        BigDecimal balance = balances.get(uid);
        if (balance == null) {
            throw new IllegalArgumentException("no such user: " + uid);
        }
        balance = balance.add(new BigDecimal(amount));
        balances.put(uid, balance);
        return balance.toPlainString();
    }

    public static String balanceOf(String uid) {
        BigDecimal balance = balances.get(uid);
        return balance == null ? null : balance.toPlainString();
    }

    /** Adds credits for an order once; false when the order was already credited. */
    static synchronized boolean credit(String order, String uid, BigDecimal amount) {
        if (!credited.add(order)) {
            return false;
        }
        balances.put(uid, balances.get(uid).add(amount));
        return true;
    }

    static JSONObject request(HttpExchange exchange) throws IOException {
        try {
            String data = StubServer.params(exchange).get("data");
            return data == null ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static void answer(HttpExchange exchange, int statusCode, String desc, String uid) throws IOException {
        try {
            JSONObject reply = new JSONObject();
            reply.put("result", new JSONObject().put("statusCode", statusCode).put("desc", desc));
            if (uid != null && balances.containsKey(uid)) {
                reply.put("balance", new JSONObject().put("uid", uid).put("value", balances.get(uid).toPlainString()));
            }
            StubServer.respond(exchange, 200, "application/json", reply.toString());
        } catch (JSONException e) {
            StubServer.respond(exchange, 500, "text/plain", e.toString());
        }
    }

    private static void register(HttpExchange exchange) throws IOException {
        JSONObject request = request(exchange);
        String uid = request.optString("uid", "");
        if (uid.isEmpty()) {
            answer(exchange, 400, "uid missing", null);
            return;
        }
        balances.putIfAbsent(uid, BigDecimal.ZERO);
        if (request.has("token")) {
            tokens.put(uid, request.optString("token"));
        }
        answer(exchange, 200, "OK", uid);
    }

    private static void balance(HttpExchange exchange) throws IOException {
        String uid = request(exchange).optString("uid", "");
        if (!balances.containsKey(uid)) {
            answer(exchange, 404, "user not found", null);
            return;
        }
        answer(exchange, 200, "OK", uid);
    }

    private static void buy(HttpExchange exchange) throws IOException {
        JSONObject request = request(exchange);
        String uid = request.optString("uid", "");
        String receipt = URLDecoder.decode(request.optString("receipt-data", ""), StandardCharsets.UTF_8);
        String signature = request.optString("signature", "");
        if (!signature.equals(sign(receipt))) {
            answer(exchange, 600, "receipt not verified", null);
            return;
        }
        if (!balances.containsKey(uid)) {
            answer(exchange, 4004, "user not found", null);
            return;
        }
        try {
            JSONObject purchase = new JSONObject(receipt);
            Matcher credits = Pattern.compile("(\\d+)credits$").matcher(purchase.optString("productId"));
            if (purchase.optInt("purchaseState", -1) != 0 || !credits.find()
                    || !uid.equals(purchase.optString("developerPayload"))) {
                answer(exchange, 600, "receipt not verified", null);
                return;
            }
            credit("google:" + purchase.getString("orderId"), uid, new BigDecimal(credits.group(1)));
            answer(exchange, 200, "OK", uid);
        } catch (JSONException e) {
            answer(exchange, 600, "receipt not verified", null);
        }
    }

    static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(PLAY_SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
