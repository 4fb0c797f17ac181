/*
 * Stand-in for the phonebook server: http://phonebook.example/phonebook/... and
 * http://phonebook-dev.example:8080/phonebook/... Requests are GETs with ?data= holding the JSON
 * AES-encrypted (AES/ECB, the 16-character key the app's config names) and Base64-encoded; an upload's
 * encrypted bytes are gzipped before Base64. Answers carry {"result":{"statusCode":N}} and, where the
 * client reads them, encrypted payloads in "lionUsers" and "data".
 * It keeps, per user (the number in the impu "sip:<number>.<x>.<product>@host"), the uploaded
 * contacts and a queue of deltas: when a number becomes a user (/user/create) or stops being one
 * (/user/delete), every user whose phonebook holds that number gets an "add" or "delete" delta.
 *   /user/create   registers (or resets) the user        /user/delete        removes the user
 *   /v1/contacts/upload  applies contact deltas (add/update/delete with tel_add, tel_del,
 *                  tel_update, tel_unlink); answers which of the user's numbers are users
 *   /user/lion/delta/get     the pending deltas [{action, tel}]
 *   /user/lion/delta/delete  drops the first "count" pending deltas
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PhonebookService {

    static final String[] HOSTS = {"phonebook.example", "phonebook-dev.example"};
    /** The keys the app's builds are configured with. */
    static final String[] KEYS = {"DEV_CONTACTS_KEY", "PRD_CONTACTS_KEY"};
    /** Deltas handed out per /delta/get answer. */
    static final int DELTA_PAGE = 50;

    static final class User {
        String impu;
        String deviceToken;
        final Map<String, Set<String>> contacts = new LinkedHashMap<String, Set<String>>();
        final List<JSONObject> deltas = new ArrayList<JSONObject>();
    }

    /** Users by number. */
    private static final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private static final java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();

    private PhonebookService() {
    }

    static void install() {
        for (String host : HOSTS) {
            StubServer.route(host, "/phonebook/user/create", PhonebookService::handle);
            StubServer.route(host, "/phonebook/user/delete", PhonebookService::handle);
            StubServer.route(host, "/phonebook/v1/contacts/upload", PhonebookService::handle);
            StubServer.route(host, "/phonebook/user/lion/delta/", PhonebookService::handle);
        }
    }

    public static void reset() {
        users.clear();
        uploads.set(0);
    }

    /** How many upload requests were answered since the last reset. */
    public static int uploadCount() {
        return uploads.get();
    }

    /** Registers a number as a user with no phonebook, as another device's sign-up would. */
    public static void addUser(String number) {
        synchronized (PhonebookService.class) {
            register(number, null);
        }
    }

    /** Removes a user, as another device's account deletion would. */
    public static void removeUser(String number) {
        synchronized (PhonebookService.class) {
            unregister(number);
        }
    }

    /** The numbers in the phonebook the user uploaded; empty for an unknown user. */
    public static Set<String> contactNumbers(String number) {
        Set<String> all = new LinkedHashSet<String>();
        User user = users.get(number);
        if (user != null) {
            for (Set<String> tels : user.contacts.values()) {
                all.addAll(tels);
            }
        }
        return all;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/phonebook".length());
        String data = StubServer.params(exchange).get("data");
        JSONObject answer;
        try {
            if (data == null) {
                throw new IllegalArgumentException("no data");
            }
            boolean gzipped = path.equals("/v1/contacts/upload");
            String key = null;
            JSONObject request = null;
            for (String candidate : KEYS) {
                try {
                    request = new JSONObject(decrypt(data, candidate, gzipped));
                    key = candidate;
                    break;
                } catch (Exception wrongKey) {
                    // try the next key
                }
            }
            if (request == null) {
                throw new IllegalArgumentException("payload does not decrypt");
            }
            String impu = request.getJSONObject("user").getString("impu");
            String number = numberOf(impu);
            synchronized (PhonebookService.class) {
                answer = result(200);
                if (path.equals("/user/create")) {
                    User user = register(number, impu);
                    user.deviceToken = request.getJSONObject("user").optString("token", null);
                } else if (path.equals("/user/delete")) {
                    unregister(number);
                } else {
                    User user = users.get(number);
                    if (user == null) {
                        answer = result(404);
                    } else if (path.equals("/v1/contacts/upload")) {
                        answer.put("lionUsers", encrypt(upload(user, request.getJSONArray("contacts")).toString(), key));
                        uploads.incrementAndGet();
                    } else if (path.equals("/user/lion/delta/get")) {
                        JSONArray page = new JSONArray();
                        for (int i = 0; i < Math.min(DELTA_PAGE, user.deltas.size()); i++) {
                            page.put(user.deltas.get(i));
                        }
                        answer.put("data", encrypt(page.toString(), key));
                    } else if (path.equals("/user/lion/delta/delete")) {
                        int count = Math.min(request.getInt("count"), user.deltas.size());
                        user.deltas.subList(0, count).clear();
                    } else {
                        answer = result(404);
                    }
                }
            }
        } catch (Exception e) {
            answer = result(400);
        }
        StubServer.respond(exchange, 200, "application/json", answer.toString());
    }

    /** "sip:+14155550100.ffffff.3@sipagent.example" gives "+14155550100". */
    static String numberOf(String impu) {
        String user = impu.startsWith("sip:") ? impu.substring(4) : impu;
        int dot = user.indexOf('.');
        return dot > 0 ? user.substring(0, dot) : user;
    }

    /** Phone numbers match on their last ten digits, so local and international forms meet. */
    static boolean sameNumber(String a, String b) {
        String da = a.replaceAll("[^0-9]", "");
        String db = b.replaceAll("[^0-9]", "");
        if (da.isEmpty() || db.isEmpty()) {
            return false;
        }
        int n = Math.min(10, Math.min(da.length(), db.length()));
        return da.substring(da.length() - n).equals(db.substring(db.length() - n));
    }

    private static User register(String number, String impu) {
        User user = new User();
        user.impu = impu;
        boolean isNew = users.put(number, user) == null;
        if (isNew) {
            tellHolders(number, "add");
        }
        return user;
    }

    private static void unregister(String number) {
        if (users.remove(number) != null) {
            tellHolders(number, "delete");
        }
    }

    /** Queues a delta for every user whose phonebook holds the number, in the form they stored it. */
    private static void tellHolders(String number, String action) {
        for (Map.Entry<String, User> entry : users.entrySet()) {
            if (entry.getKey().equals(number)) {
                continue;
            }
            for (Set<String> tels : entry.getValue().contacts.values()) {
                for (String tel : tels) {
                    if (sameNumber(tel, number)) {
                        try {
                            entry.getValue().deltas.add(new JSONObject().put("action", action).put("tel", tel));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }

    private static boolean isUser(String tel) {
        for (String number : users.keySet()) {
            if (sameNumber(tel, number)) {
                return true;
            }
        }
        return false;
    }

    /** Applies the deltas; returns the numbers of the user's phonebook that belong to users. */
    private static JSONArray upload(User user, JSONArray deltas) throws JSONException {
        for (int i = 0; i < deltas.length(); i++) {
            JSONObject delta = deltas.getJSONObject(i);
            String id = delta.getString("id");
            String action = delta.getString("action");
            if (action.equals("delete")) {
                user.contacts.remove(id);
                continue;
            }
            Set<String> tels = user.contacts.get(id);
            if (tels == null || action.equals("add")) {
                tels = new LinkedHashSet<String>();
                user.contacts.put(id, tels);
            }
            addAll(tels, delta.optJSONArray("tel_add"));
            removeAll(tels, delta.optJSONArray("tel_del"));
            removeAll(tels, delta.optJSONArray("tel_unlink"));
        }
        JSONArray lionUsers = new JSONArray();
        Set<String> seen = new LinkedHashSet<String>();
        for (Set<String> tels : user.contacts.values()) {
            for (String tel : tels) {
                if (seen.add(tel) && isUser(tel) && (user.impu == null || !sameNumber(tel, numberOf(user.impu)))) {
                    lionUsers.put(tel);
                }
            }
        }
        return lionUsers;
    }

    private static void addAll(Set<String> into, JSONArray tels) throws JSONException {
        if (tels != null) {
            for (int i = 0; i < tels.length(); i++) {
                into.add(tels.getString(i));
            }
        }
    }

    private static void removeAll(Set<String> from, JSONArray tels) throws JSONException {
        if (tels != null) {
            for (int i = 0; i < tels.length(); i++) {
                from.remove(tels.getString(i));
            }
        }
    }

    private static JSONObject result(int statusCode) {
        try {
            return new JSONObject().put("result", new JSONObject().put("statusCode", statusCode));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 text -> (gunzip) -> AES/ECB decrypt -> UTF-8 text. */
    static String decrypt(String base64, String key, boolean gzipped) throws Exception {
        byte[] bytes = Base64.getMimeDecoder().decode(base64.trim());
        if (gzipped) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                bytes = out.toByteArray();
            }
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
