/*
 * A payment step that holds only a name and a status string. execute turns the status into a
 * confirmation status through PaymentResponseParser and sets it on the message. getExtras tags the
 * step "payment" so it can be rebuilt through the Bundle constructor. The service, params and
 * listener passed to execute are not used.
 */
package mp.billing;

import android.os.Bundle;

import java.util.Map;

import billing.core.Message2;
import billing.core.PaymentMethod;
import billing.core.ResultListener;
import billing.core.ServiceInfo;
import billing.core.SmsPattern;

/**
 * A payment step that ends the payment with the status the server gave it ("ok" paid, "failed"
 * failed, anything else still pending).
 */
public class PaymentAction implements PaymentMethod {

    private final String name;
    private final String status;

    public PaymentAction(String name, String status) {
        this.name = name;
        this.status = status;
    }

    /** Rebuilds the step from {@link #getExtras()}. */
    public PaymentAction(Bundle bundle) {
        this(bundle.getString("com.fortumo.android.bundle.NAME"), bundle.getString("com.fortumo.android.bundle.STATUS"));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void execute(ServiceInfo service, Message2 message, Map<String, String> params, ResultListener listener) {
        // Locks on the message itself, so this update does not interleave with other code that
        // locks the same message.
        synchronized (message) {
            message.updateStatus(PaymentResponseParser.toConfirmationStatus(status));
        }
    }

    @Override
    public void setPattern(SmsPattern pattern) {
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("com.fortumo.android.bundle.TYPE", "payment");
        bundle.putString("com.fortumo.android.bundle.NAME", name);
        bundle.putString("com.fortumo.android.bundle.STATUS", status);
        return bundle;
    }
}
