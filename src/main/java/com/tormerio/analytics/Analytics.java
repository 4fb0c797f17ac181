/*
 * Wraps several third-party analytics SDKs (Flurry, Google Analytics, Tapjoy, AppsFlyer and, by
 * reflection, Facebook) behind one lazily created singleton. initServices starts each service
 * whose key field is set and configures Google Analytics. It then sends a one-time app-open report
 * of AES-encrypted device identifiers over HTTP, and ReportCallback records success in Prefs so
 * later launches skip it. Per-service started flags stop repeated starts until endSession clears
 * them all. Flurry events gain user-type and test-group parameters from UsageStats, Google
 * Analytics gets matching custom dimensions, and once startFlurry has run the instance listens to
 * RemoteConfigManager and logs restricted-user info after refreshes.
 */
package com.tormerio.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.tormerio.util.AppContext;
import com.tormerio.log.Logger2;
import com.tormerio.util.Prefs;
import com.tormerio.usage.UsageStats;
import com.tormerio.remote.config.HttpRequest;
import com.tormerio.remote.config.RemoteConfigListener;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tracker.AppsFlyerTracker;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.Key;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.Assert;

public class Analytics implements RemoteConfigListener {
    public static String TAG = "iHSAnalyticsLibrary";
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static Analytics instance = null;

    /**
     * The constructor replaces this with the debug tracking ID when debug logging is on, and every
     * tracker lookup uses this value.
     */
    private String gaTrackingId = "YOUR_GA_TRACKING_ID";
    private String flurryKey;
    private String tapjoyAppId;
    private String tapjoySecret;
    private String appsFlyerKey;
    private String facebookAppId;

    /**
     * Each flag is set before its service starts and is cleared only by endSession, so repeated
     * start calls in between are ignored.
     */
    private boolean flurryStarted = false;
    private boolean googleStarted = false;
    private boolean tapjoyStarted = false;
    private boolean appsFlyerStarted = false;
    private boolean facebookStarted = false;
    
    /**
     * Must match the literal key ReportCallback writes on success; if the two differ, the app-open
     * report is sent on every launch.
     */
    private final String reportedPrefKey = "HSAnalyticsAppOpenHasReportedKey";
    /**
     * Never used directly as key material: rearrangeKey permutes it first, so it must hold at
     * least 16 characters.
     */
    private final String encodedKey = "YOUR_AES_KEY_16B";
    /**
     * Query-string names for the five encrypted values in the app-open report.
     */
    private final String appIdParam = "a";
    private final String deviceIdParam = "d";
    private final String macParam = "m";
    private final String androidIdParam = "i";
    private final String platformParam = "p";

    /**
     * reportAppOpen picks this for package names starting with "com.example."; all other packages
     * go to defaultReportUrl.
     */
    private final String ownAppReportUrl = "http://apps.example/rao";
    private final String defaultReportUrl = "http://report.example/rao";
    
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private Analytics() {
        if (Logger2.isDebugEnabled()) {
            gaTrackingId = "YOUR_GA_DEBUG_TRACKING_ID";
        }
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Encrypts with AES/ECB/PKCS7Padding and returns the ciphertext as Base64 text, or null if any
     * step throws, since the exception is only printed. The key bytes are the UTF-8 bytes of the
     * string, so 16 ASCII characters give a 128-bit key.
     */
    @SuppressLint("InlinedApi")
	private String encrypt(String key, byte[] input) {
        String encrptorText = null;
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS7Padding");
            Key aeskey = makeAesKey(key.getBytes("UTF-8"));
            aes.init(Cipher.ENCRYPT_MODE, aeskey);

            byte[] encrypted = aes.doFinal(input);

            // android.util.Base64 exists only from API level 8, so older devices fall back to
            // Base642; flags 0 selects default options in both.
            if (Build.VERSION.SDK_INT >= 8) {
                encrptorText = Base64.encodeToString(encrypted,0);
            } else {
            	encrptorText = Base642.encodeToString(encrypted,0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrptorText;
    }

    /**
     * Wraps the raw bytes without hashing or padding, so their length alone fixes the AES key
     * size.
     */
    private Key makeAesKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }
    
    // Reorders the four 4-character blocks of the key.
    private String rearrangeKey(String key) {
        // Example: blocks ABCD EFGH IJKL MNOP become MNOP EFGH ABCD IJKL; a key shorter than 16
        // characters makes subSequence throw.
        StringBuffer keyBuffer = new StringBuffer();
        keyBuffer.append(key.subSequence(12, 16));
        keyBuffer.append(key.subSequence(4, 8));
        keyBuffer.append(key.subSequence(0, 4));
        keyBuffer.append(key.subSequence(8, 12));

        return keyBuffer.toString();
    }
	
	// Sends the encrypted app open report once; the callback marks it as reported.
	private void reportAppOpen(Context context, String appId) {
		
		// Only ReportCallback.onSuccess sets this flag, so after a failed request it stays false
		// and the report is retried on the next initServices call.
		if (Prefs.getBoolean(reportedPrefKey)) {
			Logger2.debug(TAG, "Already sent successful Server-Side download tracking. App ID "+appId);
			return;
		}

        // Every field in the report is encrypted with this same rearranged key.
        String passKey = rearrangeKey(encodedKey);
        String encrptedAppId = encrypt(passKey, appId.getBytes());

        String deviceID = "";
        // getDeviceId may return null or throw, for example without telephony; both cases leave an
        // empty string so encryption still gets input.
        try {
            TelephonyManager telephonyManager = ((TelephonyManager)AppContext.context.getSystemService(Context.TELEPHONY_SERVICE));
            deviceID = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceID)) {
                deviceID = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encrptedDevice = encrypt(passKey, deviceID.getBytes());

        WifiManager wifinfo = (WifiManager)AppContext.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifinfo.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        // A missing MAC address becomes an empty string rather than null, so getBytes below has a
        // value to work on.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "";
        }
        String encrptedMacAddress = encrypt(passKey, macAddress.getBytes());

        String androidId = android.provider.Settings.Secure.getString(AppContext.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Applies the same empty-string fallback to a missing Android ID.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        String encrptedAndroidID = encrypt(passKey, androidId.getBytes());

        String encrptedOS = encrypt(passKey, "Android".getBytes());

        // Only ciphertext is logged here, never the raw identifiers.
        Logger2.debug(TAG, "appid =" + encrptedAppId + ",deviceID = " + encrptedDevice);
        Logger2.debug(TAG, " macAddress = " + encrptedMacAddress);
        Logger2.debug(TAG, ",androidID = " + encrptedAndroidID);

        // Appends d, i, a, m and p in that order; each Base64 value is URL-encoded because Base64
        // output can contain '+', '/' and '=', which have meaning in a query string.
        StringBuffer parameters = new StringBuffer();
        parameters.append(deviceIdParam);
        parameters.append("=");
        try {
            parameters.append(URLEncoder.encode(encrptedDevice, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        parameters.append("&");
        parameters.append(androidIdParam);
        parameters.append("=");
        try {
            parameters.append(URLEncoder.encode(encrptedAndroidID, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        parameters.append("&");
        parameters.append(appIdParam);
        parameters.append("=");
        try {
            parameters.append(URLEncoder.encode(encrptedAppId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        parameters.append("&");
        parameters.append(macParam);
        parameters.append("=");
        try {
            parameters.append(URLEncoder.encode(encrptedMacAddress, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        parameters.append("&");
        parameters.append(platformParam);
        parameters.append("=");
        try {
            parameters.append(URLEncoder.encode(encrptedOS, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String host = defaultReportUrl;
        // Example: "com.example.game" reports to ownAppReportUrl, while "org.demo.app" uses
        // defaultReportUrl.
        if (appId.startsWith("com.example.")) {
            host = ownAppReportUrl;
        } 
        
        StringBuffer url = new StringBuffer()
		.append(host)
		.append("?")
        .append(parameters.toString());

        // The result arrives later in ReportCallback, which alone decides whether the report
        // counts as sent.
        ReportCallback reportCallback = new ReportCallback(this);
        HttpRequest request = new HttpRequest(reportCallback);
        request.start(url.toString());
    }

	/**
	 * Fetches the tracker for gaTrackingId on every call, so the debug or release ID chosen in the
	 * constructor applies; index is the custom dimension slot.
	 */
	public void setCustomDimension(int index, String dimension) {
		Tracker tracker = GoogleAnalytics.getInstance(AppContext.context).getTracker(gaTrackingId);
		Logger2.debug(TAG, "=======================================");
		Logger2.debug(TAG, "HSAnalytics Library Set Custom Dimension: " + index + " with value: " + dimension);
		Logger2.debug(TAG, "=======================================");
		tracker.setCustomDimension(index, dimension);
	}

    /**
     * A service whose key is empty only logs an error. Google Analytics is set up and the app-open
     * report is attempted regardless, with the package name as app ID.
     */
    public void initServices(Context context) {
        if (TextUtils.isEmpty(flurryKey)) {
            Logger2.error("!!!!Flurry key is not configured!!!!!");
        } else {
            startFlurry(context, flurryKey);
        }

        setupGoogleAnalytics(context);

        if (TextUtils.isEmpty(tapjoyAppId) || TextUtils.isEmpty(tapjoySecret)) {
            Logger2.error("!!!!Tapjoy id or key is not configured!!!!!");
        } else {
            startTapjoy(context, tapjoyAppId, tapjoySecret);
        }

        if (TextUtils.isEmpty(appsFlyerKey)) {
            Logger2.error("!!!!AppsFlyer id or key is not configured!!!!!");
        } else {
            startAppsFlyer(context, appsFlyerKey);
        }
        
        if (TextUtils.isEmpty(facebookAppId)) {
            Logger2.error("!!!!Facebook id or key is not configured!!!!!");
        } else {
            startFacebook(context, facebookAppId);
        }
        
        reportAppOpen(context, context.getPackageName());
    }

    /**
     * Unlike startFlurrySession, this also registers for remote config callbacks so onRefreshed
     * can log restricted-user info. Both share flurryStarted, so whichever runs first decides
     * whether the listener is added.
     */
    public void startFlurry(Context context, String key) {
        if (!flurryStarted) {
            flurryStarted = true;

            FlurryAgent.setCaptureUncaughtExceptions(true);
            FlurryAgent.onStartSession(context, key);
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogEvents(true);
            RemoteConfigManager.getDefault().addListener(this);
        }
    }

    /**
     * Starts Flurry without the remote config listener; a later startFlurry call is then ignored
     * because flurryStarted is already true.
     */
    public void startFlurrySession(Context context, String key) {
        if (!flurryStarted) {
            flurryStarted = true;

            FlurryAgent.setCaptureUncaughtExceptions(true);
            FlurryAgent.onStartSession(context, key);
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogEvents(true);
        }
    }

    /**
     * The flag is set before the connect request, so the request is not repeated until endSession
     * clears the flag.
     */
    public void startTapjoy(Context context, String appId, String secret) {
        if (!tapjoyStarted) {
            tapjoyStarted = true;

            TapjoyLog.enableLogging(true);
            TapjoyConnect.requestTapjoyConnect(context, appId, secret);
        }
    }

    /**
     * Null event IDs are dropped; otherwise the event goes out with an empty caller map and
     * carries only the three built-in parameters.
     */
    public void logEvent(String eventID) {
        if (eventID != null) {
            HashMap<String, String> params = new HashMap<String, String>();

            logEventWithParams(eventID, params);
        }
    }

    /**
     * Sends straight to Google Analytics, without the Flurry parameters that logEventWithParams
     * adds.
     */
    public void sendCategoryEvent(String category, String action, String label, Long value) {
        Tracker tracker = GoogleAnalytics.getInstance(AppContext.context).getTracker(gaTrackingId);
        Logger2.debug(TAG, "=======================================");
        Logger2.debug(TAG, "HSAnalytics Library Sent Event: Category with:" + category + ", action with: " + action + ", with label" + label + ", with value: " + value);
        Logger2.debug(TAG, "=======================================");
        tracker.sendEvent(category, action, label, value);
    }

    /**
     * Takes a raw Map whose entries are treated as String pairs and ignores null IDs. Three
     * built-in entries (UserType, UserTest, TestToken) always go in first.
     */
    public void logEventWithParams(String eventID, Map params) {
        if (eventID != null) {
            Map<String, String> newMap = new HashMap<String, String>();

            final UsageStats usageStats = UsageStats.getInstance();
    		boolean isNew = usageStats.isNewUser();
    		boolean isTestUser = usageStats.isTestUser();
            
            if (isNew) {
            	newMap.put("UserType", "NewUser");
			} else {
				newMap.put("UserType", "OldUser");
			}
            if(isTestUser) {
            	newMap.put("UserTest", "TestUser");
            	newMap.put("TestToken", String.valueOf(usageStats.getTestToken()));
            } else {
            	newMap.put("UserTest", "NormalUser");
            	newMap.put("TestToken", "-1");
            }

            // Parameters are printed only when debug logging is on, and the size check below runs
            // only then.
            if(Logger2.isDebugEnabled()) {
            	Logger2.debug(TAG, "***********************************************");
            	Logger2.debug(TAG, "logEvent: eventID = "+eventID);
            	for(Entry<String, String> entry : newMap.entrySet()) {
    				Logger2.debug(TAG, "\tparam key = " + entry.getKey() + ", value = " + entry.getValue());
    			} 
            	if (params != null) {
            		for(Entry<String, String> entry : (Set<Entry<String, String>>)params.entrySet()) {
    					Logger2.debug(TAG, "\tparam key = " + entry.getKey() + ", value = " + entry.getValue());
    				} 
            		Logger2.debug(TAG, "***********************************************");
    				int paramSize = newMap.size() + params.size();
    				// With debug logging on, more than 10 total parameters fail an assertion and
    				// throw. Example: 3 built-ins plus 8 caller entries gives 11. Without debug
    				// logging, the loop below truncates instead.
    				if (paramSize > 10) {
    					Logger2.error(TAG, "params > 10. too many params");
        				Assert.assertEquals("Flurry Event params >10", 1, 2);
    				}
				} 
            }

            // With 3 built-ins, at most 7 caller entries are copied, in the map's iteration order,
            // and the rest are dropped. A caller key equal to a built-in overwrites it but still
            // uses one slot.
            if (params != null && params.size() > 0) {
                int leftForOtherParams = 10 - newMap.size();
                for (Iterator<Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext() && leftForOtherParams > 0; leftForOtherParams--) {
                    Entry<String, String> entry = iterator.next();
                    newMap.put(entry.getKey(), entry.getValue());
                }
            }
            // Flurry receives the merged map even when the caller passed no parameters.
            FlurryAgent.logEvent(eventID, newMap);
        }
    }

    /*
     * Logs the event through logEventWithParams, taking the arguments as alternating keys and values.
     * An unpaired last argument is ignored.
     */
    public void logEventWithPairs(String eventID, String... keyValuePairs) {
        if (eventID != null) {
            Map<String, String> paramMap = new HashMap<String, String>();
            if (keyValuePairs != null) {
                int length = keyValuePairs.length;
                if (length % 2 != 0) {
                    length = length - 1;
                }
                // i advances twice per pass, once in the body and once in the header. Example:
                // five arguments trim to length 4, giving pairs (0,1) and (2,3). A repeated key
                // keeps its last value.
                for (int i = 0; i < length; i++) {
                    String key = keyValuePairs[i++];
                    String value = keyValuePairs[i];
                    paramMap.put(key, value);
                }
            }
            logEventWithParams(eventID, paramMap);
        }
    }

    /**
     * Removes the remote config listener and ends the Flurry session, then clears every started
     * flag so the next start or initServices call runs each setup again. Tapjoy, AppsFlyer,
     * Facebook and Google Analytics get no end call here.
     */
    public void endSession(Context context) {
        Logger2.debug(TAG, "***********************************************");
        RemoteConfigManager.getDefault().removeListener(this);
        Logger2.debug(TAG, "endHSAnalytics: Flurry Analytics");
        FlurryAgent.onEndSession(context);
        Logger2.debug(TAG, "***********************************************");
        flurryStarted = false;
        tapjoyStarted = false;
        googleStarted = false;
        facebookStarted = false;
        appsFlyerStarted = false;
    }

    /**
     * Throwing here keeps clone from producing a second copy of the singleton.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
	
	/**
	 * The app key is set before sendTracking is called, and the flag blocks a second send until
	 * endSession.
	 */
	public void startAppsFlyer(Context context, String appsFlyerKey) {
		if (!appsFlyerStarted) {
			appsFlyerStarted = true;
			
	        AppsFlyerTracker.setAppKey(appsFlyerKey);
	        AppsFlyerTracker.sendTracking(context);
		}
	}
	
	/**
	 * Loads the Facebook class by name so the app runs when that library is absent. Each failure
	 * is only logged at debug level, and because the flag stays set there is no retry before
	 * endSession.
	 */
	public void startFacebook(Context context, String facebookAppId) {
		if (!facebookStarted) {
			facebookStarted = true;
		
			try {
		        Class<?> clazz = Class.forName("com.facebook.AppEventsLogger");
				Method method = clazz.getMethod("activateApp", Context.class, String.class);
				// activateApp is static, so the receiver passed to invoke is ignored.
				method.invoke(clazz, context, facebookAppId);
		        Logger2.debug("invoke facebook activate app method successed!");
			} catch (ClassNotFoundException e) {
				Logger2.debug(e.getLocalizedMessage());
			} catch (NoSuchMethodException e) {
				Logger2.debug(e.getLocalizedMessage());
			} catch (java.lang.IllegalArgumentException e) {
				Logger2.debug(e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				Logger2.debug(e.getLocalizedMessage());
			} catch (InvocationTargetException e) {
				Logger2.debug(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Debug logging also turns on Google Analytics debug output, and a dispatch period of 3 sends
	 * queued hits every 3 seconds. The global dimensions are set once per start.
	 */
	public void setupGoogleAnalytics(Context context) {
		if (!googleStarted) {
			googleStarted = true;
			if (Logger2.isDebugEnabled()) {
			    GoogleAnalytics.getInstance(context).setDebug(true);
			}
			GAServiceManager.getInstance().setDispatchPeriod(3);
			Logger2.debug(TAG, "***********************************************");
			setGlobalCustomDimensions();
		}
	}

	public void setGlobalCustomDimensions() {
		final UsageStats usageStats = UsageStats.getInstance();
		Logger2.debug(TAG, "***********************************************");
		Logger2.debug(TAG, "setLibraryGlobalCustomDimensions:");

		setCustomDimension(1, usageStats.isNewUser() ? "NewUser" : "OldUser");
		setCustomDimension(2, usageStats.isTestUser() ? "TestUser" : "NormalUser");
        // Dimension 3 is written only for test users, so for a normal user slot 3 keeps whatever
        // value it already held.
        if (usageStats.isTestUser()) {
        	setCustomDimension(3, String.valueOf(usageStats.getTestToken()));
        }
        
        setCustomDimension(4, usageStats.getFourthDimension());
        setCustomDimension(5, usageStats.getFifthDimension());
        Logger2.debug(TAG, "***********************************************");
	}

	//RemoteConfigListener
	@Override
	public void onRefreshStarted() {
	}

	/**
	 * Left empty; only completed refreshes matter to this class.
	 */
	@Override
	public void onDataChanged() {
	}


	/**
	 * Ignores isFetchSuccess and acts only while Flurry is started. The info is logged as a Flurry
	 * event only when the user is restricted and the info map is non-empty.
	 */
	@Override
	public void onRefreshed(boolean isFetchSuccess) {
		if (flurryStarted) {
			final RemoteConfigManager remoteConfigManager = RemoteConfigManager.getDefault();
			if (remoteConfigManager.isRestrictedUser() && !remoteConfigManager.getRestrictedUserInfo().isEmpty()) {
				logEventWithParams("RestrictedUserInfo", remoteConfigManager.getRestrictedUserInfo());
			}
		}
	}
}
