/*
 * A fixed lookup of English fallback texts keyed by name, filled once in a static block and only
 * read afterwards through get.
 */
package mp.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's English texts, used when neither a downloaded translation nor the bundle has the
 * string. "pay" and "pay_vat" are format strings (String.format) for the price and the VAT.
 */
public class BuiltInStrings {

    /**
     * The map is written only during class initialization, which finishes before any get call, so
     * later reads see all 28 entries.
     */
    private static final Map<String, String> strings = new HashMap<String, String>();

    static {
        strings.put("accept_and_buy", "Accept and buy");
        strings.put("back", "Back");
        strings.put("cc_card_state_na", "Not applicable");
        strings.put("cc_connection_error", "Connection error. Please try again.");
        strings.put("cc_error_required", "Required");
        strings.put("cc_unknown_error", "Unknown error. Please try again.");
        strings.put("fetching_fail_airplane_mode_enabled", "Payment is not possible in airplane mode.");
        strings.put("fetching_fail_generic", "Payment information could not be loaded.");
        strings.put("fetching_fail_no_data", "No data connection. Please try again later.");
        strings.put("fetching_fail_unsupported_country", "Payments are not supported in your country.");
        strings.put("fetching_fail_unsupported_network", "Payments are not supported on your network.");
        strings.put("loading", "Loading...");
        strings.put("no", "No");
        strings.put("ok", "OK");
        // The %s takes the already formatted price, so "1.99 EUR" gives "Pay 1.99 EUR".
        strings.put("pay", "Pay %s");
        // The two %s take the price, then the VAT. %% prints a literal percent sign, so "1.99 EUR"
        // and "20" give "Pay 1.99 EUR (VAT 20% included)".
        strings.put("pay_vat", "Pay %s (VAT %s%% included)");
        strings.put("payment_failed", "Payment failed.");
        strings.put("payment_pending", "Your payment is being processed. You will be notified when it completes.");
        strings.put("processing1", "Processing payment...");
        strings.put("processing2", "Waiting for the operator...");
        strings.put("processing3", "Still waiting for the confirmation...");
        strings.put("terms_and_conditions", "Terms and conditions");
        strings.put("yes", "Yes");
        strings.put("cancel", "Cancel");
        strings.put("help", "Help");
        strings.put("cc_forgot_password", "Forgot password?");
        strings.put("cc_password", "Password");
        strings.put("cc_email", "E-mail");
    }

    /** Null when the library has no such text. */
    public static String get(String name) {
        // The lookup is exact and case-sensitive. An unknown name returns null, and so does a null
        // name, since HashMap accepts a null key.
        return strings.get(name);
    }
}
