/*
 * Stand-in for the voice web service the XMPP phone talks to over HTTPS (ClientLogin, the account
 * page, the SMS inbox, SMS sending and the credit page), on account.example under /voice/. It keeps
 * accounts (password, voice number, forwarding phones, credit), the auth and send tokens it hands
 * out, each account's SMS inbox and everything sent. Page bodies are gzip, as the client always
 * asks for; SMS sending answers one JSON line. Arriving SMS can be put into an inbox by a run.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public final class VoiceService {

    public static final String HOST = "account.example";
    public static final String PREFIX = "/voice/";

    /** One voice account. */
    private static final class Account {
        final String email;
        final String password;
        final String number;
        final String sendToken = UUID.randomUUID().toString().replace("-", "");
        final List<String> forwardingPhones = new CopyOnWriteArrayList<String>();
        final List<String[]> inbox = new CopyOnWriteArrayList<String[]>();
        volatile String credit = "$0.00";

        Account(String email, String password, String number) {
            this.email = email;
            this.password = password;
            this.number = number;
        }
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Account> authTokens = new ConcurrentHashMap<String, Account>();
    /** Every SMS sent: from number, to number, text. */
    private static final List<String[]> sent = new CopyOnWriteArrayList<String[]>();

    private VoiceService() {
    }

    static void install() {
        StubServer.route(HOST, PREFIX + "accounts/ClientLogin", VoiceService::clientLogin);
        StubServer.route(HOST, PREFIX + "account", VoiceService::accountPage);
        StubServer.route(HOST, PREFIX + "inbox/recent/sms", VoiceService::smsInbox);
        StubServer.route(HOST, PREFIX + "sms/send", VoiceService::sendSms);
        StubServer.route(HOST, PREFIX + "credit", VoiceService::creditPage);
    }

    // ---- set-up and checks by a run

    public static void addAccount(String email, String password, String number, String forwardingPhone) {
        Account account = new Account(email.toLowerCase(Locale.ROOT), password, number);
        if (forwardingPhone != null) {
            account.forwardingPhones.add(forwardingPhone);
        }
        accounts.put(account.email, account);
    }

    public static void setCredit(String email, String credit) {
        accounts.get(email.toLowerCase(Locale.ROOT)).credit = credit;
    }

    /** An SMS arriving now from a phone number into the account's inbox. */
    public static void receiveSms(String email, String fromNumber, String text) {
        accounts.get(email.toLowerCase(Locale.ROOT)).inbox.add(
                new String[] {fromNumber, text, String.valueOf(System.currentTimeMillis())});
    }

    /** The SMS sent so far, each as {from number, to number, text}. */
    public static List<String[]> sentSms() {
        return new ArrayList<String[]>(sent);
    }

    public static void reset() {
        accounts.clear();
        authTokens.clear();
        sent.clear();
    }

    // ---- handlers

    private static void clientLogin(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        Account account = accounts.get(String.valueOf(params.get("Email")).toLowerCase(Locale.ROOT));
        if (account == null || !account.password.equals(params.get("Passwd"))) {
            gzip(exchange, 403, "Error=BadAuthentication\n");
            return;
        }
        String auth = UUID.randomUUID().toString().replace("-", "");
        authTokens.put(auth, account);
        gzip(exchange, 200, "SID=" + UUID.randomUUID() + "\nLSID=" + UUID.randomUUID() + "\nAuth=" + auth + "\n");
    }

    private static void accountPage(HttpExchange exchange) throws IOException {
        Account account = authorized(exchange);
        if (account == null) {
            gzip(exchange, 401, "<html><body>Unauthorized</body></html>\n");
            return;
        }
        StringBuilder phones = new StringBuilder("{");
        for (int i = 0; i < account.forwardingPhones.size(); i++) {
            if (i > 0) {
                phones.append(",");
            }
            phones.append("\"").append(i + 1).append("\":{\"id\":").append(i + 1).append(",\"name\":\"Mobile\"")
                    .append(",\"phoneNumber\":\"").append(account.forwardingPhones.get(i))
                    .append("\",\"type\":2,\"verified\":true,\"reverifyNeeded\":false}");
        }
        phones.append("}");
        gzip(exchange, 200, "<html><head><script type=\"text/javascript\">\n"
                + "  var _gcData = {\n"
                + "  {'raw': '" + account.number + "', 'formatted': '" + account.number + "'},\n"
                + "  '_rnr_se': '" + account.sendToken + "',\n"
                + "  'phones': " + phones + ",\n"
                + "  };\n"
                + "</script></head><body></body></html>\n");
    }

    private static void smsInbox(HttpExchange exchange) throws IOException {
        Account account = authorized(exchange);
        if (account == null) {
            gzip(exchange, 401, "<html><body>Unauthorized</body></html>\n");
            return;
        }
        SimpleDateFormat dateTime = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
        dateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder json = new StringBuilder("{\"messages\":{");
        StringBuilder html = new StringBuilder();
        int index = 0;
        for (String[] sms : account.inbox) {
            String id = "sms" + index;
            Date start = new Date(Long.parseLong(sms[2]));
            if (index++ > 0) {
                json.append(",");
            }
            json.append("\"").append(id).append("\":{\"id\":\"").append(id).append("\",\"startTime\":\"").append(sms[2])
                    .append("\",\"displayStartDateTime\":\"").append(dateTime.format(start))
                    .append("\",\"phoneNumber\":\"").append(sms[0]).append("\",\"isRead\":false}");
            html.append("<div id=\"").append(id).append("\" class=\"gc-message gc-message-sms\">\n")
                    .append("<div class=\"gc-message-sms-row\">\n")
                    .append("<span class=\"gc-message-sms-from\">").append(sms[0]).append(":</span>\n")
                    .append("<span class=\"gc-message-sms-text\">").append(escape(sms[1])).append("</span>\n")
                    .append("<span class=\"gc-message-sms-time\">").append(time.format(start)).append("</span>\n")
                    .append("</div>\n")
                    .append("</div>\n");
        }
        json.append("}}");
        gzip(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<json><![CDATA[" + json
                + "]]></json>\n<html><![CDATA[\n" + html + "]]></html>\n</response>\n");
    }

    private static void sendSms(HttpExchange exchange) throws IOException {
        Account account = authorized(exchange);
        Map<String, String> params = StubServer.params(exchange);
        String reply;
        if (account == null || !account.sendToken.equals(params.get("_rnr_se"))) {
            reply = "{\"ok\":false,\"data\":{\"code\":20}}";
        } else if (params.get("phoneNumber") == null || !params.get("phoneNumber").matches("\\+?[0-9]{7,15}")) {
            reply = "{\"ok\":false,\"data\":{\"code\":67}}";
        } else {
            sent.add(new String[] {account.number, params.get("phoneNumber"), params.get("text")});
            reply = "{\"ok\":true,\"data\":{\"code\":0}}";
        }
        StubServer.respond(exchange, 200, "application/json", reply + "\n");
    }

    private static void creditPage(HttpExchange exchange) throws IOException {
        Account account = authorized(exchange);
        if (account == null) {
            gzip(exchange, 401, "<html><body>Unauthorized</body></html>\n");
            return;
        }
        gzip(exchange, 200, "<html><body>\n<div class=\"gc-user-credit\">Credit: " + account.credit
                + "</div>\n</body></html>\n");
    }

    // ---- helpers

    private static Account authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("GoogleLogin auth=")) {
            return null;
        }
        return authTokens.get(header.substring("GoogleLogin auth=".length()).trim());
    }

    private static void gzip(HttpExchange exchange, int code, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        StubServer.respond(exchange, code, "text/html; charset=UTF-8", bytes.toByteArray());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
