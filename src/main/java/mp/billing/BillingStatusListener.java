/*
 * Callback that BillingStatusPoller invokes with the payment after polling.
 */
package mp.billing;

import billing.core.Message2;

public interface BillingStatusListener {
    void onStatus(Message2 m);
}
