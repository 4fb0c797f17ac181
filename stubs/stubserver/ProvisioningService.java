/*
 * Stand-in for the provisioning (account) server: https://account.example/account/... and
 * http://account-dev.example:5000/account/... Every request is a GET with ?data=<JSON>; every answer
 * is {"result":{"statusCode":N,"desc":...},"data":...}. It keeps accounts (a main account with its
 * session and sub-accounts carrying SIP credentials), pending verifications with their codes, and
 * the auth tokens a passed verification hands out.
 *   /signup      known verified number with a valid authToken (or an address the client verified,
 *                needVerify not asked) -> 201 new account / 200 existing one (a new session); otherwise 302 with
 *                the auth types and their URLs, isExisted telling whether the number has an account:
 *                sms and upsms while its SMS gateway works (setSmsGateway), upmms always
 *   /auth/sms    issues a code and sends it to the number as an SMS (SmsManager; Robolectric's
 *                shadow keeps it); /auth/upsms, /auth/upmms return the code and the address the
 *                device must send it to (by SMS or MMS). 406 when a code for the number is still
 *                pending (same code); 503 for sms/upsms while the SMS gateway is down
 *   /auth/verify/<id>  205 (retryPeriod) until a code comes (for up-verify: until the device's SMS
 *                or MMS reached the target, see deliverSms/deliverMms), 200 {authToken} for the right code,
 *                403 wrong code (the third wrong one ends the verification), 408 expired or unknown,
 *                409 other number
 *   /query/info  200 account / 304 unchanged (same utime)   /update  device token, 200 account
 *   /deactivate  ends the session   /bind  adds a sub-account (1007 when another account holds it)
 *   any unknown session -> 1001.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ProvisioningService {

    static final String[] HOSTS = {"account.example", "account-dev.example"};
    /** A verification (and its code) lives this long. */
    static final long VERIFY_LIFETIME_MS = 10 * 60 * 1000;
    static final int MAX_WRONG_CODES = 3;
    /** The number an up-verify SMS is sent to. */
    static final String UP_VERIFY_TARGET = "+15005550006";

    static final class SubAccount {
        final String id;
        final String type;
        final String accountName;
        String sipId;
        String sipPwd;
        String sipName;
        boolean verified;

        SubAccount(String type, String accountName) {
            this.id = UUID.randomUUID().toString();
            this.type = type;
            this.accountName = accountName;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("type", type).put("accountName", accountName)
                    .put("sipId", sipId).put("sipPwd", sipPwd).put("sipName", sipName)
                    .put("isVerified", verified ? "1" : "0");
        }
    }

    static final class Account {
        final String id = UUID.randomUUID().toString();
        String sessionId;
        long utime;
        String displayName = "";
        String deviceToken;
        final Map<String, SubAccount> subAccounts = new java.util.LinkedHashMap<String, SubAccount>();

        JSONObject toJson() throws JSONException {
            JSONArray subs = new JSONArray();
            for (SubAccount sub : subAccounts.values()) {
                subs.put(sub.toJson());
            }
            return new JSONObject().put("mainAccount", new JSONObject().put("id", id).put("sessionId", sessionId)
                    .put("utime", String.valueOf(utime)).put("display_name", displayName))
                    .put("subAccounts", subs);
        }
    }

    static final class Verification {
        final String id = UUID.randomUUID().toString();
        final String accountName;
        final String authType;
        final String code;
        final long created = System.currentTimeMillis();
        int wrongCodes;
        /** For up-verify: the device's SMS with the code reached UP_VERIFY_TARGET. */
        volatile boolean received;

        Verification(String accountName, String authType, String code) {
            this.accountName = accountName;
            this.authType = authType;
            this.code = code;
        }
    }

    /** Accounts by address (phone number or Google address). */
    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Verification> verifications = new ConcurrentHashMap<String, Verification>();
    /** authToken -> the address it verified. */
    private static final Map<String, String> authTokens = new ConcurrentHashMap<String, String>();
    private static final Random random = new Random();
    /** Whether the SMS gateway (codes sent by SMS, up-verify SMS received) works. */
    private static volatile boolean smsGatewayUp = true;

    private ProvisioningService() {
    }

    static void install() {
        for (String host : HOSTS) {
            StubServer.route(host, "/account/", ProvisioningService::handle);
        }
    }

    /** The SIP password the server gave the sub-account whose SIP id is sipId; null if none. */
    public static String sipPassword(String sipId) {
        for (Account account : accounts.values()) {
            for (SubAccount sub : account.subAccounts.values()) {
                if (sub.sipId != null && sub.sipId.equals(sipId)) {
                    return sub.sipPwd;
                }
            }
        }
        return null;
    }

    /** Ends every session of the account holding this address, as a sign-in elsewhere would. */
    public static void invalidateSession(String accountName) {
        Account account = accounts.get(accountName);
        if (account != null) {
            account.sessionId = UUID.randomUUID().toString();
        }
    }

    public static void reset() {
        accounts.clear();
        verifications.clear();
        authTokens.clear();
        smsGatewayUp = true;
    }

    /** Takes the SMS gateway down or brings it back: while it is down only up-verify by MMS is offered. */
    public static void setSmsGateway(boolean up) {
        smsGatewayUp = up;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/account".length());
        String base = (exchange.getRequestHeaders().getFirst("Host").startsWith("account-dev")
                ? "http://" : "https://") + exchange.getRequestHeaders().getFirst("Host") + "/account";
        JSONObject answer;
        try {
            String data = StubServer.params(exchange).get("data");
            JSONObject request = data == null ? new JSONObject() : new JSONObject(data);
            synchronized (ProvisioningService.class) {
                if (path.equals("/signup")) {
                    answer = signUp(request, base);
                } else if (path.startsWith("/auth/verify/")) {
                    answer = verify(path.substring("/auth/verify/".length()), request);
                } else if (path.startsWith("/auth/")) {
                    answer = issueCode(path.substring("/auth/".length()), request, base);
                } else if (path.equals("/query/info")) {
                    answer = queryInfo(request);
                } else if (path.equals("/update")) {
                    answer = update(request);
                } else if (path.equals("/deactivate")) {
                    answer = deactivate(request);
                } else if (path.equals("/bind")) {
                    answer = bind(request, base);
                } else {
                    StubServer.respond(exchange, 404, "text/plain", "no such path");
                    return;
                }
            }
        } catch (JSONException e) {
            answer = result(400, "bad request: " + e.getMessage());
        }
        StubServer.respond(exchange, 200, "application/json", answer.toString());
    }

    private static JSONObject result(int statusCode, String desc) {
        try {
            return new JSONObject().put("result", new JSONObject().put("statusCode", statusCode).put("desc", desc));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject signUp(JSONObject request, String base) throws JSONException {
        String accountName = request.getString("accountName");
        String type = request.optString("type", "tel");
        String authToken = request.optString("authToken", null);
        boolean verified = "1".equals(request.optString("clientVerified")) && !"1".equals(request.optString("needVerify"))
                || authToken != null && accountName.equals(authTokens.remove(authToken));
        Account account = accounts.get(accountName);
        if (!verified) {
            JSONObject answer = result(302, "verification needed");
            answer.put("data", authTypes(base));
            answer.put("isExisted", account != null ? 1 : 0);
            return answer;
        }
        boolean created = account == null;
        if (created) {
            account = new Account();
            accounts.put(accountName, account);
        }
        SubAccount sub = account.subAccounts.get(accountName);
        if (sub == null) {
            sub = new SubAccount(type, accountName);
            account.subAccounts.put(accountName, sub);
        }
        giveSipCredentials(sub, request.optString("sipName", null));
        sub.verified = true;
        account.sessionId = UUID.randomUUID().toString();
        account.utime = System.currentTimeMillis();
        JSONObject deviceInfo = request.optJSONObject("deviceInfo");
        if (deviceInfo != null) {
            account.deviceToken = deviceInfo.optString("deviceToken", null);
        }
        return result(created ? 201 : 200, "OK").put("data", account.toJson());
    }

    private static void giveSipCredentials(SubAccount sub, String sipName) {
        if (sipName != null) {
            sub.sipName = sipName;
        }
        String user = sub.sipName != null && sub.sipName.startsWith("sip:")
                ? sub.sipName.substring(4, sub.sipName.indexOf('@') > 0 ? sub.sipName.indexOf('@') : sub.sipName.length())
                : sub.accountName;
        sub.sipId = user;
        sub.sipPwd = Long.toHexString(random.nextLong());
    }

    private static JSONArray authTypes(String base) throws JSONException {
        JSONArray types = new JSONArray();
        if (smsGatewayUp) {
            types.put(new JSONObject().put("authType", "sms").put("authUrl", base + "/auth/sms"))
                    .put(new JSONObject().put("authType", "upsms").put("authUrl", base + "/auth/upsms"));
        }
        return types.put(new JSONObject().put("authType", "upmms").put("authUrl", base + "/auth/upmms"));
    }

    private static JSONObject issueCode(String authType, JSONObject request, String base) throws JSONException {
        String accountName = request.getString("accountName");
        if (!smsGatewayUp && !authType.equals("upmms")) {
            return result(503, "SMS gateway down");
        }
        Verification pending = null;
        for (Verification v : verifications.values()) {
            if (v.accountName.equals(accountName) && v.authType.equals(authType)
                    && System.currentTimeMillis() - v.created < VERIFY_LIFETIME_MS) {
                pending = v;
            }
        }
        int statusCode = pending != null ? 406 : 200;
        if (pending == null) {
            pending = new Verification(accountName, authType, String.format("%04d", random.nextInt(10000)));
            verifications.put(pending.id, pending);
        }
        JSONObject data = new JSONObject().put("authNextUrl", base + "/auth/verify/" + pending.id);
        if (authType.equals("sms")) {
            android.telephony.SmsManager.getDefault().sendTextMessage(accountName, null,
                    "Your verification code is " + pending.code, null, null);
        } else {
            data.put("verifyCode", pending.code).put("targetAddr", UP_VERIFY_TARGET);
        }
        return result(statusCode, "OK").put("data", data);
    }

    private static JSONObject verify(String id, JSONObject request) throws JSONException {
        Verification v = verifications.get(id);
        if (v == null || System.currentTimeMillis() - v.created > VERIFY_LIFETIME_MS) {
            verifications.remove(id);
            return result(408, "verification expired");
        }
        if (!v.accountName.equals(request.optString("accountName"))) {
            return result(409, "wrong number");
        }
        String code = request.optString("verifyCode", "");
        if (code.isEmpty() || !v.authType.equals("sms") && !v.received) {
            return result(205, "waiting").put("data", new JSONObject().put("retryPeriod", 10000));
        }
        if (!code.equals(v.code)) {
            if (++v.wrongCodes >= MAX_WRONG_CODES) {
                verifications.remove(id);
            }
            return result(403, "wrong code");
        }
        verifications.remove(id);
        String authToken = UUID.randomUUID().toString();
        authTokens.put(authToken, v.accountName);
        return result(200, "OK").put("data", new JSONObject().put("authToken", authToken));
    }

    private static Account session(JSONObject request) {
        String sessionId = request.optString("sessionId", null);
        String mainAccountId = request.optString("mainAccountId", null);
        for (Account account : accounts.values()) {
            if (account.id.equals(mainAccountId) && account.sessionId != null && account.sessionId.equals(sessionId)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject queryInfo(JSONObject request) throws JSONException {
        Account account = session(request);
        if (account == null) {
            return result(1001, "session invalid");
        }
        if (String.valueOf(account.utime).equals(request.optString("utime"))) {
            return result(304, "not modified");
        }
        return result(200, "OK").put("data", account.toJson());
    }

    private static JSONObject update(JSONObject request) throws JSONException {
        Account account = session(request);
        if (account == null) {
            return result(1001, "session invalid");
        }
        JSONObject deviceInfo = request.optJSONObject("deviceInfo");
        if (deviceInfo != null) {
            account.deviceToken = deviceInfo.optString("deviceToken", null);
        }
        return result(200, "OK").put("data", account.toJson());
    }

    /**
     * The network hands the server an SMS the device sent (up-verify): a text holding the code of
     * a pending up-verification by SMS of that number, sent to UP_VERIFY_TARGET, confirms it
     * (nothing arrives while the SMS gateway is down).
     */
    public static void deliverSms(String fromNumber, String toNumber, String text) {
        if (smsGatewayUp) {
            deliver("upsms", fromNumber, toNumber, text);
        }
    }

    /** The same for an MMS the device sent: it confirms a pending up-verification by MMS. */
    public static void deliverMms(String fromNumber, String toNumber, String text) {
        deliver("upmms", fromNumber, toNumber, text);
    }

    private static void deliver(String authType, String fromNumber, String toNumber, String text) {
        if (!UP_VERIFY_TARGET.equals(toNumber)) {
            return;
        }
        for (Verification v : verifications.values()) {
            if (v.authType.equals(authType) && v.accountName.equals(fromNumber) && text != null && text.contains(v.code)) {
                v.received = true;
            }
        }
    }

    /** The device token the account's device last gave; null for an unknown address. */
    public static String deviceToken(String accountName) {
        Account account = accounts.get(accountName);
        return account == null ? null : account.deviceToken;
    }

    private static JSONObject deactivate(JSONObject request) {
        Account account = session(request);
        if (account == null) {
            return result(1001, "session invalid");
        }
        account.sessionId = null;
        account.deviceToken = null;
        return result(200, "OK");
    }

    private static JSONObject bind(JSONObject request, String base) throws JSONException {
        Account account = session(request);
        if (account == null) {
            return result(1001, "session invalid");
        }
        String accountName = request.getString("accountName");
        Account holder = accounts.get(accountName);
        if (holder != null && holder != account) {
            return result(1007, "address belongs to another account");
        }
        String type = request.optString("type", "tel");
        String authToken = request.optString("authToken", null);
        boolean verified = "google".equals(type) && "1".equals(request.optString("clientVerified"))
                || authToken != null && accountName.equals(authTokens.remove(authToken));
        if (!verified) {
            return result(302, "verification needed").put("data", authTypes(base));
        }
        SubAccount sub = new SubAccount(type, accountName);
        giveSipCredentials(sub, request.optString("sipName", null));
        sub.verified = true;
        account.subAccounts.put(accountName, sub);
        accounts.put(accountName, account);
        account.utime = System.currentTimeMillis();
        return result(200, "OK").put("data", account.toJson());
    }
}
