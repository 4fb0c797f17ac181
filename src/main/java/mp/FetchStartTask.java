/*
 * Runs on the UI thread after the background purchase check and starts fetching service info
 * through the activity's fetcher. It then logs a "Fetching started" event with the device's MCC
 * and MNC, plus the bundle version when one is stored. If the fetcher is missing, it logs an error
 * and finishes the activity with an error. All state is reached through the check task's
 * connection to the activity.
 */
package mp;

import android.text.TextUtils;

import java.util.Map;

import mp.billing.DeviceInfo;
import mp.billing.MccMnc;
import billing.core.ServiceInfoStorage;

/**
 * An object which starts service fetching on the UI thread
 */
class FetchStartTask implements Runnable {

    final PurchaseCheckTask checkTask;

    FetchStartTask(PurchaseCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public void run() {

        if (checkTask.connection.activity.fetcher == null) {

            mp.billing.DebugLog.error("ServiceFetcher seems to be null in onServiceConnected(), Activity probably lost, aborting ..");
            checkTask.connection.activity.finishWithError();
        } else {
            // The flag is set before fetching starts so that ServiceConnectionHandler does not
            // launch another check thread if the service reconnects meanwhile.
            checkTask.connection.activity.isFetching = true;
            checkTask.connection.activity.fetcher.onStatus(checkTask.connection.activity, checkTask.connection.activity.serviceId, checkTask.connection.activity.appSecret);

            Map<String, String> analyticsParams = checkTask.connection.activity.createAnalyticsParams();
            MccMnc mccMnc = DeviceInfo.getMccMnc(checkTask.connection.activity);
            analyticsParams.put("mcc", mccMnc.getMcc());
            analyticsParams.put("mnc", mccMnc.getMnc());

            String bundleVersion = ServiceInfoStorage.getBundleVersion(checkTask.connection.activity, checkTask.connection.activity.serviceId, mccMnc);
            if (!TextUtils.isEmpty(bundleVersion)) {
                analyticsParams.put("bundle version", bundleVersion);
            }

            SessionStats.addEvent("Fetching started", analyticsParams);
            SessionStats.addParam("service id", checkTask.connection.activity.serviceId);
        }
    }
}
