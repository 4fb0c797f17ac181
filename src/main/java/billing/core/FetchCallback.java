/*
 * Decides what happens when a service info fetch ends. Success goes straight to the owning
 * fetcher's listener, and a failure either goes to that listener at once or falls back to locally
 * stored service data. The fallback first loads the stored bundle for the product, signature and
 * network, and refuses it when its payment mode needs a connection and the device is offline. If
 * that load throws a ServiceException with code 4, the offline XML is tried instead. Every branch
 * reads fetcher.listener at call time, so the listener must be set before the fetch completes.
 */
package billing.core;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mp.SessionStats;
import mp.billing.DeviceInfo;
import com.tormerio.log.Logger2;
import mp.billing.MccMnc;
import mp.billing.ServiceException;

class FetchCallback implements FetchListener {

	final ServiceFetcher	fetcher;
	final Context			context;
	final String			productId;
	final String			signature;
	final MccMnc			connectionType;

	FetchCallback(ServiceFetcher parent, final Context pContext, final String pProductId, final String pSignature, MccMnc connType) {
		fetcher = parent;
		context = pContext;
		productId = pProductId;
		signature = pSignature;
		connectionType = connType;
	}

	@Override
	public void onSuccess(ServiceInfo pServiceInfo) {
		if (fetcher.listener != null) {
			fetcher.listener.onSuccess(pServiceInfo);		
		}
	}

	@Override
	public void onFailure(IOException pIOException) {
	
		if (fetcher.listener != null) {
			
			if (pIOException instanceof ServiceException) {

				ServiceException ex1 = ((ServiceException) pIOException);

				// Codes in this list end the fetch with the original error; any other code, like
				// any non-service IOException, continues to the stored-data fallback below.
				switch (ex1.getCode()) {

				// These payment errors fail immediately.
				case 2:
				case 3:
				case 5:
				case 71:
				case -9:
				case 1:
				case 6:
				case 7:
				case 72:
				case 51:
				case 31:
				case 32:
					fetcher.listener.onFailure(ex1);
					return;

				// These payment errors we can fallback
				default:
					break;
				}
			} else {
				// Failures that are not ServiceExceptions are recorded in session stats with the
				// exception class before falling back.
				Map<String, String> params = new HashMap<String, String>();
				params.put("Exception", pIOException.getClass().toString());
				SessionStats.addEvent("Fetching failed (not FortumoException)", params);
				Logger2.error("onServiceFetchFailure: " + pIOException.getClass().toString());
			}

			// fall back to the stored bundle
			ServiceInfoStorage bundleLoader = new ServiceInfoStorage(context, productId, signature,
			        connectionType);
			try {
				ServiceInfo storedBundle = bundleLoader.load();
				
				SessionStats.logEvent("Fetching failed, using stored bundle");
				if (storedBundle == null)
					return;

				// These payment types need an internet connection.
				if ((storedBundle.getPaymentMode() == 1 || storedBundle
				        .getPaymentMode() == 4) && !DeviceInfo.isOnline(context)) {
					fetcher.listener.onFailure(new ServiceException(true, -74,
					        "An internet connection is required to do the payment."));
					return;
				}

				// all pass, lets move on to do some billing :)
				fetcher.listener.onSuccess(storedBundle);

			} catch (ServiceException se) {
				switch (se.getCode()) {
				// Code 4 from the stored-bundle load switches to the offline XML read by
				// BigXmlHandler. When it yields no service info, the handler is locked and the
				// listener gets code -2.
				case 4:
						
					BigXmlHandler xmlHandler;
					
					try {
						xmlHandler = new BigXmlHandler(context, productId, signature);
						
						ServiceInfo oldPaymentList = xmlHandler.getServiceInfo(connectionType);
						if (oldPaymentList == null) {
							xmlHandler.lock();
							if (fetcher.listener != null)
								fetcher.listener.onFailure(new ServiceException(true, -2,
										"Offline xml is not valid or does not exist."));
						} else {
							if (fetcher.listener != null)
								fetcher.listener.onSuccess(oldPaymentList);
						}
					} catch (ServiceException e) {
						if (fetcher.listener != null)
							fetcher.listener.onFailure(e);
					}

					break;

				// Any other code from the stored-bundle load is passed to the listener unchanged.
				default:
					if (fetcher.listener != null)
						fetcher.listener.onFailure(se);

				}
			}
		}
	}
}
