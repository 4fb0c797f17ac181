/*
 * Asks the remote service whether a message exists for a product, service, user and this device,
 * and saves any message it finds to the local SQLite database. listByProduct stores the lookup
 * values in fields, builds a signed path URL and calls execute on the current thread. execute then
 * calls onResponse, which uses those fields to build a PaymentListResponseParser. Any failure in
 * onResponse is raised as an IOException, so execute retries it. The only outcome is the database
 * write.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import billing.core.Message2;

public class PaymentListTask extends HttpTask {
	private String productId;
	private String serviceId;
	private String deviceId;
	private String userId;
	private SQLiteDatabase database;
	/**
	 * Holds the same Context that the superclass stores in its own field.
	 */
	private Context context;

	public PaymentListTask(Context context, SQLiteDatabase database) {
		super(context);
		this.database = database;
		this.context = context;
	}

	public void listByProduct(String productId, String serviceId, String userId) {
		// If any argument is null or empty, the method returns without sending a request.
		if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(userId)
				|| TextUtils.isEmpty(serviceId)) {
			return;
		}
		this.productId = productId;
		this.serviceId = serviceId;
		this.userId = userId;
		this.deviceId = DeviceInfo.getDeviceId(context);

		// The signature covers productId, deviceId, userId and serviceId in that order. serviceId
		// is signed but does not appear in the path built below.
		String sig = joinParts(productId, DeviceInfo.getDeviceId(context),
				userId, serviceId);

		Uri.Builder uriBuilder = buildUri("https://a.fortumo.com/");
		uriBuilder.appendPath("api");
		uriBuilder.appendPath("in-app-payments");
		uriBuilder.appendPath("list-by-product");
		uriBuilder.appendPath(productId);
		uriBuilder.appendPath(deviceId);
		uriBuilder.appendPath(userId);
		uriBuilder.appendPath(sig);

		// The HttpResult is ignored; results reach the caller only through the database.
		execute(new HttpRequest(uriBuilder.build().toString()));
	}

	@Override
	protected void onResponse(final HttpResult httpResult)
			throws IOException {
		super.onResponse(httpResult);
		// A non-200 status or a missing body raises IOException, which makes execute retry, up to
		// 3 attempts by default.
		if (httpResult == null || httpResult.statusCode != HttpURLConnection.HTTP_OK
				|| httpResult.content == null) {
			throw new IOException();
		}
		Message2 message = null;
		try {
			PaymentListResponseParser parser = new PaymentListResponseParser(
					productId, serviceId, userId, deviceId);
			message = parser.parse(httpResult.content);
			httpResult.content.close();
			// A null message means the server had nothing stored; this is logged and is not an
			// error.
			if (message != null) {
				Logger2.debug("Message found in MpUtils server database");
				message.save(database);
			}
			else {
				Logger2.debug("No message found in MpUtils server database");
			}
		} catch (IOException e2) {
			throw e2;
		} catch (Exception e) {
			DebugLog.error(e);
			throw new IOException();
		} finally {
			// Closes the stream on every path, including parse failures.
			if (httpResult.content != null) {
				httpResult.content.close();
			}
		}
	}
}
