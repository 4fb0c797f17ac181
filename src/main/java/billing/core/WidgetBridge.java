/*
 * Bridge whose annotated methods JavaScript in a WebView calls to end a widget payment. onFailed
 * logs the failure, removes dialog 13 and cancels the activity. onSuccess records price and
 * currency on the payment, saves it with status 2, broadcasts the change and passes the payment to
 * the activity. It switches the service to virtual credit sales when it gets a credit name other
 * than "undefined" with an amount other than "1". Both paths stop the WebView on the UI thread
 * through WebViewStopTask.
 */
package billing.core;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import mp.MpActivity;
import mp.SessionStats;
import mp.billing.DatabaseManager;
import com.tormerio.log.Logger2;

public class WidgetBridge {

	private final MpActivity		activity;
	private final ServiceInfo	response;
	private final Message2			payment;
	final WebView								webView;

	public WidgetBridge(MpActivity pActivity, ServiceInfo pResponse, Message2 pPayment, WebView pWebView) {
		activity = pActivity;
		response = pResponse;
		payment = pPayment;
		webView = pWebView;
	}

	/**
	 * JavaScript interface methods are called off the UI thread, so the WebView teardown is posted
	 * to the UI thread.
	 */
	private void finishOnUiThread() {
		Logger2.debug("Widget downing tear.");
		activity.runOnUiThread(new WebViewStopTask(this));
	}

	/** This will be called from JavaScript */
	@JavascriptInterface
	public void onFailed() {

		Logger2.debug("FortumoAndroid.onFailed");
		SessionStats.logEvent("Widget payment failed");

		activity.removeDialog(13);

		finishOnUiThread();

		activity.finishWithCancel();
	}

	/** This will be called from JavaScript */
	@JavascriptInterface
	public void onSuccess(String id, String amount, String price, String currency, String creditName) {

		Logger2.debug("FortumoAndroid.onSuccess");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("price", price);
		params.put("currency", currency);
		SessionStats.addEvent("Widget payment succesful", params);

		Logger2.debug("\tid: " + id);
		Logger2.debug("\tamount: " + amount);
		Logger2.debug("\tprice: " + price);
		Logger2.debug("\tcurrency: " + currency);
		Logger2.debug("\tcredit_name: " + creditName);

		// Example: creditName "gold" with amount "50" makes price 0 confirm on "gold" and stores
		// the credit on the payment; amount "1" or creditName "undefined" keeps the plain price.
		if (!TextUtils.isEmpty(creditName) && !"undefined".equals(creditName) && !"1".equals(amount)) {

			response.setVirtualCreditSales(true);
			response.getPrice(0).setConfirmPattern(creditName);
			payment.setCreditName(creditName);
			payment.setCreditAmount(amount);
		}

		payment.setPriceCurrency(currency);
		payment.setPriceAmount(price);
		payment.setBillingStatus(2);
		
		DatabaseManager dbM = DatabaseManager.getInstance(activity.getApplicationContext());
		// The open and close are paired around this single save.
		SQLiteDatabase db = dbM.openDatabase();
		payment.save(db);
		dbM.closeDatabase();
		
		//Notify about billing status change.
		payment.broadcastStatusChange(activity);

		activity.removeDialog(13);

		// The activity gets the payment only after the save and broadcast, so anything reading the
		// database by then sees status 2.
		activity.onMessage(payment);

		finishOnUiThread();
	}

}
