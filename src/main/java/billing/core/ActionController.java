/*
 * Declares the controller operations: setup with a context and database session, wiring of
 * listener, action and service, handling messages and results, and reset.
 */
package billing.core;

import android.content.Context;

import java.util.Map;

import mp.billing.DatabaseManager;

public interface ActionController {
    void reset();
    void handleMessage(Message2 message, Map params);
    void init(Context context, DatabaseManager session);
    void handleResult(String first, String second);
    void bindService(ServiceInfo service);
    void setListener(ResultListener listener);
    void setAction(PaymentMethod action);
}
