/*
 * A payment step that fills a stored SMS template and sends it to its shortcode. Texts set through
 * setPattern are substituted first, then the request params, then {payment_code} from the
 * message's request id. getExtras and the Bundle constructor round-trip the name, shortcode,
 * template and patterns.
 */
package mp.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import billing.core.Message2;
import billing.core.PaymentMethod;
import billing.core.ResultListener;
import billing.core.ServiceInfo;
import billing.core.SmsPattern;

/**
 * A payment step that sends one SMS (mobile originated) to a shortcode; "{name}" in the content
 * is replaced by the step's param of that name, or by the value the earlier steps collected.
 */
public class MoAction implements PaymentMethod {

    private final String name;
    private final String shortcode;
    private final String content;
    /**
     * Placeholder name mapped to its text. Filled by setPattern and saved under PARAMS.
     */
    private final Bundle patterns = new Bundle();

    public MoAction(String name, String shortcode, String content) {
        this.name = name;
        this.shortcode = shortcode;
        this.content = content;
    }

    /** Rebuilds the step from {@link #getExtras()}. */
    public MoAction(Context context, ServiceInfo service, Bundle bundle) {
        this(bundle.getString("com.fortumo.android.bundle.NAME"), bundle.getString("com.fortumo.android.bundle.SHORTCODE"),
                bundle.getString("com.fortumo.android.bundle.CONTENT"));
        Bundle stored = bundle.getBundle("com.fortumo.android.bundle.PARAMS");
        if (stored != null) {
            patterns.putAll(stored);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void execute(ServiceInfo service, Message2 message, Map<String, String> params, ResultListener listener) {
        // A null template sends an empty text.
        String text = content == null ? "" : content;
        // Patterns go first, so their texts may contain placeholders that params fill. With
        // content "PAY {code} {payment_code}", pattern code = "A{user}", param user = "42" and
        // request id 7, the text becomes "PAY A42 7".
        for (String key : patterns.keySet()) {
            text = text.replace("{" + key + "}", patterns.getString(key));
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value leaves its placeholder in the text.
                if (entry.getValue() != null) {
                    text = text.replace("{" + entry.getKey() + "}", entry.getValue());
                }
            }
        }
        // Replaced last, so it also fills any {payment_code} brought in by patterns or params.
        text = text.replace("{payment_code}", String.valueOf(message.getRequestId()));
        // Sent with no sent or delivery intents, so no callback reports the outcome.
        SmsSender.send(shortcode, text, null, null);
    }

    @Override
    public void setPattern(SmsPattern pattern) {
        // Entries without a name or text are ignored; a later pattern with the same name replaces
        // the earlier one.
        if (pattern.getName() != null && pattern.getText() != null) {
            patterns.putString(pattern.getName(), pattern.getText());
        }
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("com.fortumo.android.bundle.TYPE", "mo");
        bundle.putString("com.fortumo.android.bundle.NAME", name);
        bundle.putString("com.fortumo.android.bundle.SHORTCODE", shortcode);
        bundle.putString("com.fortumo.android.bundle.CONTENT", content);
        bundle.putBundle("com.fortumo.android.bundle.PARAMS", patterns);
        return bundle;
    }
}
