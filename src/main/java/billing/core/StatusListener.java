/*
 * Receives a product's status for a service, and fetch results.
 */
package billing.core;

import android.content.Context;

public interface StatusListener {

    public void onStatus(Context context, String serviceId, String productName);

    public void onResult(FetchListener fetchListener);

}
