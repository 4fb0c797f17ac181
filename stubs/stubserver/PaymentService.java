/*
 * Stand-in for the payment server's carrier-billing check (https://payment-server.example, dev
 * http://dev.payment-server.example:8081): GET /credits/telefund/v1/buy?data=<URL-encoded JSON>
 * {platform, bundleId, channel:"fortumo", uid, receipt-data}. The receipt (the library's status
 * bundle as JSON) must carry payment_code and credit_amount; the payment must be one the carrier
 * stand-in (BillingService) has CONFIRMED: then the user's balance (CreditsService) rises by the
 * credit amount once, and 200 answers it. Unknown payment 602 (not billed yet), refused 400,
 * unknown user 4004.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class PaymentService {
    private PaymentService() {
    }

    static void install() {
        for (String host : new String[]{"payment-server.example", "dev.payment-server.example"}) {
            StubServer.route(host, "/credits/telefund/v1/buy", PaymentService::buy);
        }
    }

    private static void buy(HttpExchange exchange) throws IOException {
        JSONObject request = CreditsService.request(exchange);
        String uid = request.optString("uid", "");
        JSONObject receipt;
        try {
            receipt = new JSONObject(URLDecoder.decode(request.optString("receipt-data", ""), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            CreditsService.answer(exchange, 400, "bad receipt", null);
            return;
        }
        String paymentCode = receipt.optString("payment_code", "");
        String amount = receipt.optString("credit_amount", "");
        if (!"fortumo".equals(request.optString("channel")) || paymentCode.isEmpty() || amount.isEmpty()) {
            CreditsService.answer(exchange, 400, "bad receipt", null);
            return;
        }
        if (!CreditsService.balances.containsKey(uid)) {
            CreditsService.answer(exchange, 4004, "user not found", null);
            return;
        }
        BillingService.Payment payment = BillingService.payments.get(paymentCode);
        if (payment == null) {
            CreditsService.answer(exchange, 602, "bill not found", null);
            return;
        }
        if (!"CONFIRMED".equals(payment.status)) {
            CreditsService.answer(exchange, 400, "payment refused", null);
            return;
        }
        try {
            CreditsService.credit("fortumo:" + paymentCode, uid, new BigDecimal(amount.trim()));
        } catch (NumberFormatException e) {
            CreditsService.answer(exchange, 400, "bad credit amount", null);
            return;
        }
        CreditsService.answer(exchange, 200, "OK", uid);
    }
}
