/*
 * Starts a service info fetch and sends its result to the listener set by onResult. Airplane mode
 * fails at once with code -72. The widget path applies when it is enabled, SMS is unavailable, the
 * device is online and the widget is not blocked; a service built by WidgetHelper is then returned
 * without fetching. Otherwise CachingBundlePoller fetches for the current network code, using a
 * FetchCallback that can fall back to stored data.
 */
package billing.core;

import android.content.Context;

import mp.billing.CachingBundlePoller;
import mp.billing.DeviceInfo;
import com.tormerio.log.Logger2;
import mp.billing.MccMnc;
import mp.billing.ServiceException;

public class ServiceFetcher implements StatusListener {

	FetchListener	listener;

	public ServiceFetcher() {

	}

	@Override
	public void onStatus(final Context pContext1, final String pProductId, final String pAppSecret) {

		final Context context = pContext1;
		final String productId = pProductId;
		final String appSecret = pAppSecret;

		// onResult must be called before onStatus; without a listener the request is logged and
		// dropped.
		if (listener == null) {
			Logger2.error("ServiceFetcher without listener!");
			return;
		}

		if (DeviceInfo.isAirplaneModeOn(context)) {
			ServiceException error = new ServiceException(true, -72,
			        "Airplane mode is enabled.");

			listener.onFailure(error);
			return;
		}
		
		MccMnc connType;
		
		if (WidgetHelper.enabled 
				&& !DeviceInfo.isSmsAvailable(context) 
				&& DeviceInfo.isOnline(context)
				&& !DeviceInfo.isWidgetBlocked() ) {
			
			ServiceInfo mockService = WidgetHelper.createService(productId, appSecret);
			listener.onSuccess(mockService);
			return;
		}

		// The network code is passed both to the fetch and to the callback, so the fallback loads
		// data for the same network.
		connType = DeviceInfo.getMccMnc(context);
		CachingBundlePoller billingStatusChecker = new CachingBundlePoller(context);
		billingStatusChecker.fetch(new FetchCallback(this, context,productId,appSecret,connType), productId, appSecret, connType);

	}

	@Override
	public void onResult(FetchListener pListener) {
		this.listener = pListener;
	}

}
