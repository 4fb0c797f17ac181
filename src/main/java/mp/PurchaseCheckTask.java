package mp;

import android.text.TextUtils;

import com.tormerio.log.Logger2;

/**
 * An object which runs a background task to fetch service info or check non-consumable purchase information.
 */
class PurchaseCheckTask implements Runnable {

    final ServiceConnectionHandler connection;

    PurchaseCheckTask(ServiceConnectionHandler connection) {
        this.connection = connection;
    }

    @Override
    public void run() {

        if (connection.activity.fetcher == null) {

            if (!connection.activity.startServiceFetch()) {
            	Logger2.debug("no serviceFetcher created!");
            	connection.activity.finishWithError();
            }
        }

        // if we are processing non-consumable then we need to check
        // first if we did not already purchase before
        if (connection.activity.productType == 1 && !TextUtils.isEmpty(connection.activity.productName)) {
            Logger2.debug("Checking if non-consumable was already purchased");
            boolean checked = connection.activity.boundService.checkNonConsumable(connection.activity.productName, connection.activity.serviceId, connection.activity.appSecret);
            if (checked) {
                // not starting service fetch in case when we located a purchase
                connection.activity.isFetching = false;
                return;
            }
        }

        connection.activity.runOnUiThread(new FetchStartTask(this));
    }
}
