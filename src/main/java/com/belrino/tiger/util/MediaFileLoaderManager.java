package com.belrino.tiger.util;

import android.os.Handler;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.ProvManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide manager for media file transfers: it fetches short-lived storage credentials from a
 * token proxy and runs transfer tasks on a thread pool. uploadAsync and downloadAsync each queue
 * one FileLoaderTask, flagged true for upload and false for download, along with the caller's
 * Handler and ResultListener. Token requests are built by product type from the PhoneEngine
 * config, sent through HttpFetcher, and parsed into a TokenInfo by the package-private
 * getTvmTokenData.
 */
public class MediaFileLoaderManager {

	private static MediaFileLoaderManager instance = null;

	/**
	 * Five core threads, up to ten, and a ten-second keep-alive; because the LinkedBlockingQueue
	 * has no bound, tasks beyond the five running ones wait in the queue and the pool stays at
	 * five.
	 */
	ThreadPoolExecutor executor;
	/**
	 * Created with this manager as its owner.
	 */
	TokenManager fileLoader;

	private MediaFileLoaderManager() {
		Logger2.info("MediaFileLoaderMgr()");

		fileLoader = new TokenManager(this);
		executor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized MediaFileLoaderManager getInstance() {
		if (instance == null) {
			instance = new MediaFileLoaderManager();
		}
		return instance;
	}

	/**
	 * Returns null when no account is provisioned or a JSON put fails; getTvmTokenData treats null
	 * as no request.
	 */
	private static JSONObject buildTvmTokenRequest(String endPointId, int reason, String resourceType) {
		JSONObject json = null;
		try {
			Account account = ProvManager.peekInstance().getAccount();
			if(account == null) {
				return json;
			}
			json = new JSONObject();
			json.put("bundleId", PhoneEngine.getInstance().getConfig().getString(ApiConstants.packageName));
			// BELRINO and GVPHONE send the session id plus the main and target account ids. HITALK
			// sends the text between the first and second colon of the first TEL address's IMPU,
			// so "tel:+100" gives "+100", and sends the target as uid. Other products send only
			// service and action.
			switch(PhoneEngine.getInstance().getConfig().getProduct()) {
			case BELRINO:
			case GVPHONE:
				// The provisioned account must be the prov.Account implementation, or this cast
				// fails.
				json.put("sessionId", ((com.belrino.tiger.prov.Account)account).getSessionId());
				json.put("mainAccountId", account.getAccountId());
				json.put("toAccountId", endPointId);
				break;
			case HITALK:
				json.put("impu", ((AccountInfo) account.getAddresses(AddressType.TEL).get(0)).getImpu().split("\\:")[1]);
				json.put("uid", endPointId);
				break;
			default:
				break;
			}
			json.put("service", resourceType);
			// The reason code goes out as decimal text, so 2 becomes "2".
			json.put("action", String.valueOf(reason).toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Logger2.info("getTvmTokenRequestString(), create json string failed, JSONException happens");
			json = null;
		}
		return json;
	}

	/**
	 * Returns null when there is no request, encryption fails, the response is null, the status is
	 * not 200, the product is unknown, or a JSONException is thrown before the TokenInfo is
	 * created.
	 */
	TokenInfo getTvmTokenData(String endPointId, int reason, String resourceType){
		TokenInfo result = null;
		try {
			JSONObject json = buildTvmTokenRequest(endPointId, reason, resourceType);
			if(json == null) {
				Logger2.info("getTvmTokenData(), json request is null");
				return result;
			}
			JSONObject response = null;
			switch(PhoneEngine.getInstance().getConfig().getProduct()) {
			case BELRINO:
			case GVPHONE:
				response = HttpFetcher.fetch(PhoneEngine.getInstance().getConfig().getString(ApiConstants.urlTvmTokenProxyServer), json);
				break;
			case HITALK:
				// For HITALK the request JSON is AES-encrypted and Base64-encoded with the
				// configured key, then sent in place of plain JSON text.
				String encryptString = null;
				try {
					encryptString = AesCodec.encryptBase64(json.toString(), PhoneEngine.getInstance().getConfig().getString(ApiConstants.keyContactsEncryption));
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.info("getTvmTokenData(), encrypt failed");
					return result;
				} 
				response = HttpFetcher.fetch(PhoneEngine.getInstance().getConfig().getString(ApiConstants.urlTvmTokenProxyServer), encryptString);
				break;
			default:
				return result;
			}

			if(response == null) {
				Logger2.info("getTvmTokenData(), json response is null");
				return result;
			}
			// Expects {"result":{"statusCode","desc"},"data":{...}}; the status is checked before
			// data is read.
			JSONObject resultData = response.getJSONObject("result");
			int statusCode = resultData.getInt("statusCode");
			Logger2.info("getTvmToken(), status code = " + statusCode);
			if(statusCode != 200) {
				Logger2.info("getTvmToken(), desc = " + resultData.getString("desc"));
				return result;
			}
			JSONObject data = response.getJSONObject("data");
			Logger2.info("getTvmTokenData(), json data: access key = " + (String)data.getString("accessKey") + ", TTL = " + data.getLong("TTL") + ", resource = " + data.getString("resource"));
			String resourceString = data.getJSONArray("resource").getString(0);		//Resource is string array, take element at index 0
			Logger2.info("getTvmTokenData(), resource = " + resourceString);

			// Example: resource "media-bucket:u/42.jpg" gives bucketName "media-bucket" and key
			// "u/42.jpg"; with more colons, key keeps only the second segment.
			String resourceArray2[] = resourceString.split(":");
			result = new TokenInfo(this);
			result.accessKey = data.getString("accessKey");
			result.secretKey = data.getString("secretKey");
			result.securityToken = data.getString("securityToken");
			result.bucketName = resourceArray2[0];
			result.key = resourceArray2[1];
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void uploadAsync(String endPointId, String localPath, String remoteName, String resourceType, Handler resultHandler, ResultListener resultListener) {
		Logger2.info("uploadAsync(), toAccountId = " + endPointId + ", local file path = " + localPath + ", remote file name = " + remoteName + ", handler = " + resultHandler + ", result listener = " + resultListener);

		// Returns at once; the transfer runs later on a pool thread.
		executor.execute(new FileLoaderTask(this, true, endPointId, localPath, remoteName, resourceType, resultHandler, resultListener));
	}

	public void downloadAsync(String endPointId, String localPath, String remoteName, String resourceType, Handler resultHandler, ResultListener resultListener) {
		Logger2.info("downloadAsyc(), toAccountId = " + endPointId + ", local file path = " + localPath + ", remote file name = " + remoteName + ", handler = " + resultHandler + ", result listener = " + resultListener);

		executor.execute(new FileLoaderTask(this, false, endPointId, localPath, remoteName, resourceType, resultHandler, resultListener));
	}

}
