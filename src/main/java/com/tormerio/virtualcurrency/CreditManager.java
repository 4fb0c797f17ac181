/*
 * Keeps a per-user credit balance in step with a server and with SharedPreferences, and registers
 * the device push token with that server. The public calls setUserId, registerUser and
 * refreshCredit2 start background threads whose runnables call registerUserWithToken or
 * fetchCredit. The volatile registerThread and refreshThread fields let only one thread of each
 * kind start, and the runnables or fetchCredit set them back to null when done. The TokenReceiver
 * registered in the constructor sends token updates through the same registerThread guard.
 * fetchCredit passes server balances to setBalance, which stores them, notifies listeners and
 * reports the paying type.
 */
package com.tormerio.virtualcurrency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.analytics.Analytics;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.BalanceListener;
import com.tormerio.virtualcurrency.api.PayingUserType;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditManager {

	/**
	 * Prefix for every key this class writes to the package-named preferences file; the balance
	 * itself is stored under prefix plus the user id.
	 */
	private final String prefix = "credit_";
	/**
	 * A balance strictly above this counts as a paid user in reportPayingType.
	 */
	private final float zeroBalance = 0.0f;
	private final String paidTypeKey = prefix + "userPaidType";
	private final String userIdKey = prefix + "userId";
	private final String tokenKey = prefix + "token";
	private final String countryKey = prefix + "defaultCountry";
	private final String localeKey = prefix + "locale";
	private final String preferredLangKey = prefix + "preferredLang";
	private final String timezoneKey = prefix + "timezone";
	
	/**
	 * In-memory balance, loaded from preferences by setUserId and replaced by setBalance.
	 */
	private float balance;
	private Context context;
	/**
	 * Cached token, filled by saveToken or lazily by getDeviceToken2.
	 */
	private String deviceToken;
	String userId;
	private ArrayList<BalanceListener> listeners;
	/**
	 * Non-null while a fetchCredit thread runs; fetchCredit's finally block resets it so the next
	 * refreshCredit2 can start one.
	 */
	private volatile Thread refreshThread;
	/**
	 * Created on the constructing thread, so that thread needs a Looper; the 3 second retries are
	 * posted here.
	 */
	Handler handler = new Handler();
	/**
	 * Guard shared by user registration and token-update threads; each runnable that runs in such
	 * a thread sets it back to null at the end.
	 */
	volatile Thread registerThread;

	private BroadcastReceiver tokenReceiver = new TokenReceiver(this);

	/**
	 * The filter accepts only the token-update action with this app's package name as category; on
	 * API 33 and later the receiver is registered not exported, so other apps cannot deliver to
	 * it.
	 */
	public CreditManager(Context context){
		this.context = context;
		listeners = new ArrayList<BalanceListener>();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tormerio.push.token.updated.ACTION");
		filter.addCategory(context.getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(tokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(tokenReceiver, filter);
		}
	}
	
	/** Earn credits need to be recorded. */
	private void awardIncrease(boolean autoRestore, float newBalance) {
		// A positive change is recorded as earned only when autoRestore is true and the difference
		// is not 100, 500, 1000, 2500 or 5000, the amounts named in VirtualCurrencyImpl's product
		// ids. Example: 300 to 320 records 20 earned credits, while 300 to 800 is a 500 step and
		// is skipped. The int cast drops fractions, so a 10.7 gain records 10.
		if ( balance != newBalance ) {
			if ( newBalance - balance > 0 && autoRestore
					&& newBalance - balance != 100f
					&& newBalance - balance != 500f
					&& newBalance - balance != 1000f
					&& newBalance - balance != 2500f
					&& newBalance - balance != 5000f		){		
				EarnCreditStore earnCreditStore = new EarnCreditStore(context);
				earnCreditStore.addEarnCredit((int)(newBalance - balance));
				PayingTypeStore payingTypeStore = new PayingTypeStore(context);
				payingTypeStore.recordPayingType(PayingUserType.EarnPreferUser);
				payingTypeStore.checkPayingType();
			}
		}
	}
	
	/**
	 * Blocking call that must run off the main thread; it sends the JSON as a URL-encoded data
	 * query parameter of a GET request, and every exception listed below is logged and swallowed.
	 */
	void registerUserWithToken(String token) {
		JSONObject registerParams = new JSONObject();
		try {
			registerParams.put("bundleID", "com.zalrano.lion");
			registerParams.put("platform", "Android");
			registerParams.put("uid", userId);
			registerParams.put("token", token);
			registerParams.put("defaultCountry", Locale.getDefault().getCountry());
			registerParams.put("locale", Locale.getDefault().toString());
			registerParams.put("preferredLang", Locale.getDefault().getLanguage()); // 2 letter code
			// The raw offset is in milliseconds and excludes daylight saving; UTC+8 gives 28800000
			// / 1000 = "28800".
			registerParams.put("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));  // in seconds

			String data = registerParams.toString();
			BasicHttpParams httpParams = new BasicHttpParams(); 
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			
			Logger2.d("registerUser(), url=" +CreditUrls.earnRegisterUrl() + " data="+registerParams.toString());
			
			HttpGet get = new HttpGet(CreditUrls.earnRegisterUrl() + "?data=" + URLEncoder.encode(data, "UTF8"));
			HttpClient client = new DefaultHttpClient(httpParams);
			String response;
			try {
				HttpResponse res = client.execute(get);
				response = EntityUtils.toString(res.getEntity());
			} finally {
				// Shutting down in finally releases the connection even when execute or reading
				// the body throws.
				client.getConnectionManager().shutdown();
			}
			JSONObject jObject = new JSONObject(response);
			Logger2.d("registerUser() response:" + jObject.toString());
			JSONObject result = jObject.getJSONObject("result");
			
			// Only status 200 stores the token, so after a failure getDeviceToken2 still returns
			// the old value and a later broadcast of the same token still counts as different.
			if( 200 == result.getInt("statusCode")){
				saveUserInfo();
				saveToken(token);

				// 万一两句包含 true获取得到的token 与真正最新的 token 不一样
				String latestToken = context.getSharedPreferences(context.getPackageName(), 0).getString("Android_token", "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");
				// The registration repeats until the stored Android_token equals the token just
				// sent; each pass is another network round trip on the same thread.
				if (!token.equals(latestToken)) registerUserWithToken(latestToken);
				
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger2.e("ClientProtocolException: " + e);
		} catch (ParseException e) {
			e.printStackTrace();
			Logger2.e("ParseException: " + e);
		} catch (IOException e) {
			e.printStackTrace();
			Logger2.e("IOException: " + e);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger2.e("JSONException: " + e);
		}
	}

	/** 
	 * If forceRefresh is true, we will check if the credit increased and record the earned credits.
	 */
	void fetchCredit(boolean forceRefresh) { 
		
		// A JSONException here is only logged, and the request still goes out with whatever fields
		// were added.
		JSONObject registerParams = new JSONObject();
		try {
			registerParams.put("bundleID", "com.zalrano.lion");
			registerParams.put("platform", "Android");
			registerParams.put("uid", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
			Logger2.e("JSONException: " + e1);
		}
		
		String data = registerParams.toString();
		BasicHttpParams httpParams = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		
		Logger2.d("refreshCredit(), url=" +CreditUrls.balanceQueryUrl() + " data="+registerParams.toString());
		
		HttpGet get;
		HttpClient client = new DefaultHttpClient(httpParams);
		try {
			get = new HttpGet(CreditUrls.balanceQueryUrl() + "?data=" + URLEncoder.encode(data, "UTF8"));
			HttpResponse res = client.execute(get);
			
			Logger2.d("refreshCredit(), res code:" + res.getStatusLine().getStatusCode());
			
			String response = EntityUtils.toString(res.getEntity());
			
			JSONObject jObject = new JSONObject(response);
			Logger2.d("refreshCredit() response:" + jObject.toString());
			JSONObject result = jObject.getJSONObject("result");
			
			if( 200 == result.getInt("statusCode")){
				// The balance comes from a top-level "balance" object next to "result", as a
				// string parsed to float.
				JSONObject balanceObject = jObject.getJSONObject("balance");
				Logger2.d("refreshCredit(), " + balanceObject.toString());
				float newBalance = Float.parseFloat(balanceObject.getString("value"));
				// awardIncrease has to run before setBalance because it compares against the old
				// balance field.
				awardIncrease(forceRefresh, newBalance);
				setBalance(newBalance);
			}else {
				Logger2.e("refreshCredit(), statusCode error: " + result.getInt("statusCode"));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger2.e("ClientProtocolException: " + e);
		} catch (ParseException e) {
			e.printStackTrace();
			Logger2.e("ParseException: " + e);
		} catch (IOException e) {
			e.printStackTrace();
			Logger2.e("IOException: " + e);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger2.e("JSONException: " + e);
		} finally{
			client.getConnectionManager().shutdown();
			// Clearing refreshThread in finally lets the next refreshCredit2 start, whatever the
			// outcome.
			refreshThread = null;
		}
	}
	
	/**
	 * An empty or null token removes only the stored key; the cached deviceToken field keeps its
	 * value.
	 */
	private void saveToken(String token) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if ( TextUtils.isEmpty(token) ) {
			prefs.edit().remove(tokenKey).commit();
		} else {
			deviceToken = token;
			prefs.edit().putString(tokenKey, token).commit();
		}
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Stores the same locale and timezone values that registerUserWithToken sends, each put
	 * committed on its own.
	 */
	private void saveUserInfo(){
		getPreferences().edit().putString(userIdKey, userId).commit();
		getPreferences().edit().putString(countryKey, Locale.getDefault().getCountry()).commit();
		getPreferences().edit().putString(localeKey, Locale.getDefault().toString()).commit();
		getPreferences().edit().putString(preferredLangKey, Locale.getDefault().getLanguage()).commit(); // 2 letter code
		getPreferences().edit().putString(timezoneKey, String.valueOf(TimeZone.getDefault().getRawOffset() / 1000)).commit();  // in seconds
	}

	/**
	 * The stored flag records whether the user was last seen with a positive balance. A new user
	 * with 0 logs PaidUser=false and stores false. A later balance of 50 logs true and stores
	 * true. Once true, nothing more is logged.
	 */
	private void reportPayingType() {
		if( getPreferences().contains(paidTypeKey)) {
			if ( getPreferences().getBoolean(paidTypeKey, false) == false ) {  // 曾经是免费用户
				if (balance > zeroBalance) {
					HashMap<String, String> dictionary = new HashMap<String, String>();
					dictionary.put("PaidUser", Boolean.toString(balance>zeroBalance));
					Analytics.getInstance().logEventWithParams("UserPayingType", dictionary);

					getPreferences().edit().putBoolean(paidTypeKey, balance>zeroBalance).commit();
				}
			}
		} else { //新用户， 记录
			HashMap<String, String> dictionary = new HashMap<String, String>();
			dictionary.put("PaidUser", Boolean.toString(balance>zeroBalance));
			Analytics.getInstance().logEventWithParams("UserPayingType", dictionary);
			getPreferences().edit().putBoolean(paidTypeKey, balance>zeroBalance).commit();
		}
	}

	/**
	 * Lookup order is the cached field, then the prefixed stored token, then Android_token with a
	 * fixed default string.
	 */
	final String getDeviceToken2() {
		if ( TextUtils.isEmpty(deviceToken) ) {

			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			deviceToken = prefs.getString(tokenKey, null);

			// 如果保存的 token 为空, 则从 Android_token 里读取
			if ( TextUtils.isEmpty(deviceToken) ) {
				deviceToken = prefs.getString("Android_token", "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");		
				Logger2.w("getDeviceToken(), device token from preference Android_token = " + deviceToken);
			}
		}

		return deviceToken;
	}

	public void clearToken() {
		saveToken(null);
	}

	/**
	 * Always persists and calls reportPayingType. Listeners hear only an exact float change.
	 */
	public void setBalance(float newBalance) {
		float oldBalance = balance;
		balance = newBalance;

		getPreferences().edit().putFloat(prefix+userId, balance).commit();

		if( balance != oldBalance)
			notifyListeners();

		reportPayingType();
	}

	/**
	 * Shares the lock with addListener and removeListener, so the list is not changed mid-loop.
	 * Callbacks run on the calling thread, which for fetchCredit is the refresh thread.
	 */
	private synchronized void notifyListeners() {
		for( BalanceListener callback: listeners){
			callback.onBalanceChanged(balance);
		}
	}

	synchronized void addListener( BalanceListener callback) {
		listeners.add(callback);
	}

	synchronized void removeListener( BalanceListener callback) {
		listeners.remove(callback);
	}

	public float getBalance(){
		return balance;
	}
	
	/**
	 * Loads that user's stored balance, 0 if none, without notifying listeners.
	 */
	public void setUserId(String userId){
		this.userId = userId;
		balance = getPreferences().getFloat(prefix+this.userId, 0.0f);
	}

	/**
	 * While a refresh runs, further calls are dropped, not queued, so a forceRefresh=true request
	 * made then has no effect.
	 */
	public synchronized void refreshCredit2(boolean forceRefresh) {
		if ( refreshThread == null ) {
			refreshThread = new Thread(new RefreshCreditRunnable(this, forceRefresh));
			refreshThread.start();
		}
	}

	/**
	 * When a registration is running, one retry is posted for 3 seconds later, and
	 * DelayedRegisterRunnable drops it if the guard is still taken.
	 */
	public synchronized void registerUser() {
		if ( userId == null ) {
			Logger2.w("registerUser(), user id is null");
		} else if ( registerThread == null){
			registerThread = new Thread(new RegisterUserRunnable(this));
			registerThread.start();
		} else {
			Logger2.w("registerUser(), currentRegisterThread is not null");
			handler.postDelayed(new DelayedRegisterRunnable(this), 3000);
		}
	}
	
}
