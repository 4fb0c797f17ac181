/*
 * Provisions the app's accounts against a server by posting JSON through HttpFetcher: it requests
 * a verification code, polls the verify endpoint, signs up or binds an address, refreshes, logs
 * out and pushes device-token updates. The public entry points start at most one worker thread at
 * a time, recorded in requestThread, and the request methods set requestThread back to null once
 * their fetch returns or fails. Outcomes reach registered SmsListeners through the notify methods,
 * while the main account and gtalk account live in fields and are pushed into the SIP and XMPP
 * phones. Calls have to run in order: a 302 response fills authUrls, requestVerifyCode then fills
 * verifyUrls, and sendRequestVerify2 reads verifyUrls.
 */
package com.belrino.tiger.prov;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.ActionListener;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.AppConfig;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.Product;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsListener;
import com.belrino.tiger.api.SmsType;
import com.belrino.tiger.contacts.ContactSyncThread;
import com.belrino.tiger.contacts.ContactSyncManager;
import com.belrino.tiger.dao.DatabaseHelper;
import com.belrino.tiger.dao.AccountDao;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.phone.PhoneRouter;
import com.belrino.tiger.sip.SipPhone;
import com.belrino.tiger.util.CallLogListenerList;
import com.belrino.tiger.util.HttpFetcher;
import com.belrino.tiger.util.PhoneNumberUtils;
import com.belrino.tiger.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that implements AccountService; it holds the one Context it was first
 * created with.
 */
public class ProvManager implements AccountService {
	/**
	 * Created lazily by getInstance under the class lock; peekInstance reads it without creating
	 * it.
	 */
	private static ProvManager instance = null;

	protected Context context;
	protected String bundleId;

	/* notifier of request results to external */
	private CallLogListenerList listeners;
	/**
	 * Listeners here receive onResult with the current gtalk account each time that account is set
	 * or cleared, so they get null after a clear.
	 */
	private CallLogListenerList gtalkListeners;

	/**
	 * Non-null while a provisioning request is running. The synchronized entry points refuse new
	 * work while it is set, and each request path resets it to null so the next call can start.
	 */
	private Thread requestThread;
	/**
	 * Milliseconds between verify polls in doAuthentication. It starts at 10000, a 205 response
	 * can raise it, and it goes back to 10000 when each authentication run ends.
	 */
	private long retryPeriod;
	/**
	 * Checked between polls in doAuthentication and reset to false at the start of each run.
	 */
	private boolean stopRequested;

	/* authentication urls */
	private HashMap authUrls = new HashMap();
	/**
	 * Both maps are keyed by SmsType. parseAuthTypes fills authUrls, and requestVerifyCode fills
	 * verifyUrls from authNextUrl; the raw maps make callers cast the values to String.
	 */
	private HashMap verifyUrls = new HashMap();
	/**
	 * Telephony device id, sent in the verification-code and verify request bodies.
	 */
	private String deviceId;

	protected AppConfig bundleConfig;
	protected Account mainAccount;
	private GtalkAccount gtalkAccount;

	/**
	 * Reporting state for one verification run. doAuthentication flushes it and sets its auth type
	 * at the start and resets it in a finally block.
	 */
	private VerifyFlurryReporter authSession = new VerifyFlurryReporter();

	/**
	 * Restores saved state. The gtalk account is loaded and logged into XMPP first, then the main
	 * account is loaded and applied to the SIP phone. The background service starts only if either
	 * account was restored.
	 */
	protected ProvManager(Context context) {
		this.context = context;
		this.deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		this.listeners = new CallLogListenerList();
		this.gtalkListeners = new CallLogListenerList();
		bundleConfig = PhoneEngine.getInstance4().getConfig();
		// bundleId comes from the engine config and is sent in every request body.
		bundleId = bundleConfig.getString(ApiConstants.packageName);
		requestThread = null;
		retryPeriod = 10*1000; // 10s
		stopRequested = false;

		gtalkAccount = GtalkAccount.load(context);
		if (gtalkAccount != null) {
			connectGtalk(gtalkAccount);
		}

		mainAccount = Account.load2(context);
		if (mainAccount != null) {
			updateSipAccount(mainAccount);
		}

		if (mainAccount != null || gtalkAccount != null) {
			context.startService(new Intent(context, LionService.class));
		}
	}

	/**
	 * Only the first caller's context is used; contexts passed on later calls are ignored because
	 * the instance already exists.
	 */
	public static synchronized ProvManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProvManager(context);
		}
		return instance;
	}

	/**
	 * Returns null until getInstance has run once.
	 */
	public static synchronized ProvManager peekInstance() {
		return instance;
	}

	/**
	 * Maps each entry of the response's "data" array to an SmsType and records its URL in
	 * authUrls. Example: [{"authType":"upsms","authUrl":"u1"},{"authType":"other","authUrl":"u2"}]
	 * returns [UP_SMS] and stores UP_SMS→u1, skipping the unknown type. A missing key throws
	 * JSONException. Entries already in authUrls are overwritten by type and never removed.
	 */
	private ArrayList parseAuthTypes(JSONObject data) throws JSONException {
		JSONArray dataArray = data.getJSONArray("data");

		ArrayList types = new ArrayList();
		for (int i=0; i<dataArray.length(); i++) {
			JSONObject object = dataArray.getJSONObject(i);
			String authType = object.getString("authType");
			String url = object.getString("authUrl");
			if (authType.equals("sms")) {
				types.add(SmsType.SMS);
				authUrls.put(SmsType.SMS, url);
			} else if (authType.equals("upsms")) {
				types.add(SmsType.UP_SMS);
				authUrls.put(SmsType.UP_SMS, url);
			} else if (authType.equals("upmms")) {
				types.add(SmsType.UP_MMS);
				authUrls.put(SmsType.UP_MMS, url);
			}
		}

		return types;
	}

	/**
	 * Holds the gtalkListeners lock while delivering, so listeners are not added or removed
	 * mid-iteration through code that takes the same lock.
	 */
	private void notifyGtalkAccountChanged(){
		synchronized (gtalkListeners) {
			for (ActionListener listener : (Iterable<ActionListener>) gtalkListeners) {
				if (listener != null) {
					listener.onResult(gtalkAccount);
				}
			}
		}
	}

	/**
	 * Applies the account to the SIP phone before any listener runs. On SESSION_INVALID it clears
	 * every account first, so listeners already see the cleared state. Reporting happens after the
	 * listener lock is released.
	 */
	protected void notifyResult(com.belrino.tiger.api.Account account, AccountResult result) {
		synchronized (listeners) {
			updateSipAccount(account);
			if (result == AccountResult.SESSION_INVALID) {
				clearAccount();
			}
			for (SmsListener listener : (Iterable<SmsListener>) listeners) {
				if (listener != null) {
					listener.onAccountResult(account, result);
				}
			}
		}
		
		authSession.reportVerifyResult(result);
		VerifyFlurryReporter.reportSignUpResult(result);
	}

	/*
	 * Notify verify code is received
	 */
	protected void notifyVerifyCode(SmsType type, String verifyCode, String phoneNum) {
		synchronized (listeners) {
			for (SmsListener listener : (Iterable<SmsListener>) listeners) {
				if (listener != null) {
					listener.onSmsSent(type, verifyCode, phoneNum);
				}
			}
		}
	}

	/**
	 * Tells listeners which verification methods the server offers, plus whether the server
	 * reported the account as already existing.
	 */
	private void notifyAccountList(ArrayList authTypes, boolean isExisted){
		synchronized (listeners) {
			for (SmsListener listener : (Iterable<SmsListener>) listeners) {
				if (listener != null) {
					listener.onSmsFetched(authTypes, isExisted);
				}
			}
		}
	}

	/**
	 * Delivers an SMS error to listeners and then reports it as a login failure.
	 */
	private void notifyAuthResult(SmsType type, SmsError error) {
		synchronized (listeners) {
			for (SmsListener listener : (Iterable<SmsListener>) listeners) {
				if (listener != null) {
					listener.onSmsError(type, error);
				}
			}
		}
		
		VerifyFlurryReporter.reportLoginFailure(type, error);
	}

	/**
	 * Picks the first TEL address if the account has one, otherwise the first GOOGLE address, and
	 * applies it to the SIP phone. Example: an account with only a Google address applies that
	 * address. Nothing happens for a null account or one with no address of the chosen type.
	 */
	private void updateSipAccount(com.belrino.tiger.api.Account account) {
		if (account != null) {
			AddressType type = AddressType.GOOGLE;
			if (account.hasAddress(AddressType.TEL)) {
				type = AddressType.TEL;
			}
			if (account.getAddresses(type).size() > 0) {
				AccountInfo info = (AccountInfo)account.getAddresses(type).get(0);

				((SipPhone)PhoneRouter.peekInstance().findPhoneByType(PhoneType.SIP_PHONE)).getListeners().applyAccount(info);
			}
		}
	}

	/**
	 * Replaces and saves mainAccount from server data. First it checks whether a previously bound
	 * Google sub-account has disappeared or changed token. If so it clears Google server data,
	 * logs out XMPP and drops the gtalk account, but only a REFRESH operation tells listeners
	 * about the unbinding.
	 */
	private void updateAccount(AccountOperation operation, JSONObject accountInfo) {
		Logger2.debug("updateLionAccount(), data = " + accountInfo);
		Account newAccount = new Account(accountInfo);

		boolean needNotifyUnbound = false;
		if (mainAccount != null && mainAccount.hasAddress(AddressType.GOOGLE)) {
			boolean isEmpty = !newAccount.hasAddress(AddressType.GOOGLE);
			// Only the first Google address of each account is compared. Example: old token "a"
			// and new token "b" make isDifferent true, while a new account with no Google address
			// sets isEmpty instead.
			boolean isDifferent = isEmpty ? false : !(
					((AccountInfo)newAccount.getAddresses(AddressType.GOOGLE).get(0)).getToken().equals(
							((AccountInfo)mainAccount.getAddresses(AddressType.GOOGLE).get(0)).getToken()
							));
			needNotifyUnbound = isEmpty || isDifferent;
		}

		if (needNotifyUnbound) {
			Logger2.debug("updateLionAccount(), notify REFRESH_SUCCESS_WITH_SUB_ACCOUNT_UNBOUND");
			if (AccountOperation.REFRESH == operation) {
				notifyResult(newAccount, AccountResult.REFRESH_SUCCESS_WITH_SUB_ACCOUNT_UNBOUND);
			}
			ContactSyncManager.getInstance(context, this).clearServerData(AddressType.GOOGLE);
			refreshPhoneService(PhoneType.XMPP_PHONE);
			clearGtalkAccount();
		}

		// The save happens after any unbinding cleanup, so the stored account always matches the
		// field.
		mainAccount = newAccount;
		mainAccount.save(context);
	}

	/**
	 * Asks the server to send a verification code. The URL must already be in authUrls from an
	 * earlier 302 response. Status 200 and 406 both count as success and store authNextUrl in
	 * verifyUrls for sendRequestVerify2; any other status or any exception reports FAILED.
	 */
	void requestVerifyCode(String accountName, SmsType type) {
		String url = (String)authUrls.get(type);

		// fail if url not found
		if (url == null) {
			requestThread = null;
			notifyAuthResult(type, SmsError.NETWORK_ERROR);
			return;
		}

		try {
			JSONObject request = new JSONObject();
			request.put("bundleId", bundleId);
			request.put("accountName", accountName);
			request.put("deviceId", deviceId);
			request.put("deviceToken", PhoneRouter.peekInstance().getDeviceToken3());
			request.put("platform", "Android");

			Logger2.debug(String.format("sendRequestGetVerifyCode(%s,%s) json=%s",
					accountName, type.toString(), request.toString()));
			JSONObject response = HttpFetcher.fetch(url, request);
			// Cleared right after the fetch and before parsing, so a listener reacting to the
			// result can start the next request.
			requestThread = null;

			if (response == null) {
				notifyAuthResult(type, SmsError.NETWORK_ERROR);
			} else {
				Logger2.debug(String.format("sendRequestGetVerifyCode(%s,%s) response=%s",
						accountName, type.toString(), response.toString()));
				switch (response.getJSONObject("result").getInt("statusCode")) {
				case 200:
				case 406: {
					JSONObject dataObject = response.getJSONObject("data");
					String nextUrl = dataObject.getString("authNextUrl");
					verifyUrls.put(type, nextUrl);
					String phoneNum = null;
					String verifyCode = null;
					// The code and target number are forwarded only when both keys are present;
					// otherwise both stay null.
					if (dataObject.has("verifyCode") && dataObject.has("targetAddr")) {
						phoneNum = dataObject.getString("targetAddr");
						verifyCode = dataObject.getString("verifyCode");
					}

					notifyVerifyCode(type, verifyCode, phoneNum);
					break;
				}
				default:
					notifyAuthResult(type, SmsError.FAILED);
					break;
				}
			}
		} catch (Exception e) {
			requestThread = null;
			notifyAuthResult(type, SmsError.FAILED);
			e.printStackTrace();
		}
	}

	/**
	 * Creates the account on the server. Products other than the three listed in the switch return
	 * before any request is sent. 200 and 201 save the account and start the service. 302 returns
	 * the verification methods the server wants. Any other status reports CREATE_FAILED.
	 */
	protected void requestSignUp(AddressType type, String accountName, boolean clientVerified, String authToken) {
		VerifyFlurryReporter.reportEvent("Account_SignUp", type == AddressType.TEL ? "Number" : "Gmail");
		JSONObject request = new JSONObject();
		try {
			final String DEFAULT_OFFLINE_MSG_SEC_TOKEN = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
			final String ANDROID_TOKEN_KEY = "Android_token";
			final String PLATFORM_NAME = "Android";
			// device token
			String deviceToken = PhoneRouter.peekInstance().getDeviceToken3();

			request.put("bundleId", bundleId);
			request.put("accountName", accountName);

			String sipName;
			Product product = PhoneEngine.getInstance4().getConfig().getProduct();
			switch (product) {
			case HITALK:
				sipName = PhoneNumberUtils.buildSipAddressWithPrefix(product.getCode(), deviceToken, accountName);
				break;
			case BELRINO:
			case GVPHONE:
				sipName = PhoneNumberUtils.buildSipAddress(product.getCode(), accountName);
				break;
			default:
				return;
			}

			request.put("sipName", sipName);
			request.put("type", type.getName());
			// needVerify is "1" only for a phone number when the local DAO already holds an
			// account.
			if (type == AddressType.TEL && AccountDao.getInstance().hasAccount()) {
				request.put("needVerify", "1");
			} else {
				request.put("needVerify", "0");
			}


			// A Google address is always sent as client-verified. A phone number uses the caller's
			// flag plus the authToken obtained from a successful verify step.
			if (type == AddressType.GOOGLE) {
				request.put("clientVerified", "1");
			} else if (type == AddressType.TEL) {
				request.put("clientVerified", clientVerified ? "1" : "0");
				if (authToken != null) {
					request.put("authToken", authToken);
				}
			}

			JSONObject deviceInfo = new JSONObject();

			deviceInfo.put("platform", PLATFORM_NAME);
			deviceInfo.put("deviceToken",deviceToken);
			request.put("deviceInfo", deviceInfo);

			// attrs lists the attribute name "referal", and the value of that attribute is the
			// original market from config.
			JSONArray referal = new JSONArray();
			referal.put("referal");
			request.put("attrs", referal);
			request.put("referal", PhoneEngine.getInstance4().getConfig().getString(ApiConstants.originalMarket));

			Logger2.debug("sendRequestCreate(), json:" + request.toString());
			JSONObject response = HttpFetcher.fetch(bundleConfig.getString(ApiConstants.urlProvCreate), request);
			requestThread = null;

			if (response == null) {
				notifyResult(null, AccountResult.CREATE_NETWORK_ERROR);
			} else {
				Logger2.debug("sendRequestCreate(), response:" + response.toString());
				int statusCode = response.getJSONObject("result").getInt("statusCode");
				// isExisted sits at the top level of the response and defaults to false when
				// absent.
				boolean isExisted = response.has("isExisted") ? response.getInt("isExisted") == 1 : false;
				switch (statusCode) {

				case 201:
				case 200:
					updateAccount(AccountOperation.CREATE, response.getJSONObject("data"));
					context.startService(new Intent(context, LionService.class));
					// The token is saved before updateDeviceToken runs, so sendUpdateRequest
					// skips the update when the stored preference token equals the one just used
					// for sign-up.
					PhoneRouter.peekInstance().saveDeviceToken(deviceToken);
					// Listeners get CREATE_SUCCESS with the account just saved by updateAccount.
					notifyResult(mainAccount, AccountResult.CREATE_SUCCESS);
					// Reads the stored push token, falling back to the constant above.
					// updateDeviceToken starts its thread only because updateAccount has just set
					// mainAccount.
					updateDeviceToken(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
							.getString(ANDROID_TOKEN_KEY, DEFAULT_OFFLINE_MSG_SEC_TOKEN));
					break;

				case 302:
					// A 302 means the server needs the address verified first; parsing also fills
					// authUrls for the next sendSms call.
					ArrayList authTypes = parseAuthTypes(response);
					notifyAccountList(authTypes, isExisted);
					break;

				default:
					notifyResult(null, AccountResult.CREATE_FAILED);
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught here, unlike the verify and bind paths, which catch
			// every Exception.
			requestThread = null;
			notifyResult(null, AccountResult.CREATE_FAILED);
			e.printStackTrace();
		}
	}

	/**
	 * Logs the XMPP phone in with the stored channel name and password; the remaining arguments
	 * are fixed values.
	 */
	private void connectGtalk(GtalkAccount account) {
		((XmppManager)PhoneRouter.peekInstance().findPhoneByType(PhoneType.XMPP_PHONE)).getRegister().login(
				account.getChannelName(), account.getPassword(), null, true, true, false);
	}

	/**
	 * SIP_PHONE resets the SIP phone's account. Any other value logs the XMPP phone out.
	 */
	protected void refreshPhoneService(PhoneType retainPhoneType) {
		if (retainPhoneType == PhoneType.SIP_PHONE) {
			((SipPhone)PhoneRouter.peekInstance().findPhoneByType(PhoneType.SIP_PHONE)).getListeners().resetAccount();
		} else {
			((XmppManager)PhoneRouter.peekInstance().findPhoneByType(PhoneType.XMPP_PHONE)).getRegister().logout();
		}
	}

	/**
	 * Does nothing when there is no gtalk account. Otherwise it syncs contacts, drops the account,
	 * marks Google contact sync as not initialised and notifies gtalk listeners with null.
	 */
	private void clearGtalkAccount() {
		if (gtalkAccount != null) {
			DatabaseHelper.getInstance().syncContacts();
			gtalkAccount = null;
			ContactSyncThread.updateInitedFlags(context, AddressType.GOOGLE, false);
			notifyGtalkAccountChanged();
		}
	}

	/**
	 * Releases the database and resets the contact-sync init flags for every address type, because
	 * the type argument is null.
	 */
	protected void clearMainAccount() {
		if (mainAccount != null) {
			DatabaseHelper.getInstance().release();
			mainAccount = null;
			ContactSyncThread.updateInitedFlags(context, null, false);
		}
	}

	/**
	 * Full local sign-out in a fixed order: clear all server-side contact data, log out XMPP and
	 * drop the gtalk account, drop the main account, reset SIP, forget the device token, then stop
	 * the background service.
	 */
	protected void clearAccount() {
		ContactSyncManager.getInstance(context, this).clearAllServerData();

		if (gtalkAccount != null) {
			refreshPhoneService(PhoneType.XMPP_PHONE);
			clearGtalkAccount();
		}

		clearMainAccount();
		refreshPhoneService(PhoneType.SIP_PHONE);

		PhoneRouter.peekInstance().saveDeviceToken(null);

		//Stop the lion service.
		context.stopService(new Intent(context, LionService.class));
	}

	/**
	 * Refreshes the main account using its session. 200 replaces the account, 304 reports success
	 * and keeps the current account, and 1001 or 1002 report SESSION_INVALID, which makes
	 * notifyResult clear everything. Without a main account it fails at once without a request.
	 */
	final void refreshAccount() {
		if (mainAccount == null) {
			requestThread = null;
			notifyResult(mainAccount, AccountResult.REFRESH_FAILED);
		} else {
			try {
				JSONObject request = new JSONObject();
				request.put("bundleId", bundleId);
				request.put("sessionId", mainAccount.getSessionId());
				request.put("mainAccountId", mainAccount.getAccountId());
				request.put("utime", mainAccount.getUtime());

				Logger2.debug("sendRequestRefreshAccount(), json:" + request.toString());
				JSONObject response = HttpFetcher.fetch(bundleConfig.getString(ApiConstants.urlProvRefresh), request);
				requestThread = null;

				if (response == null) {
					notifyResult(mainAccount, AccountResult.REFRESH_FAILED);
				} else {
					Logger2.debug("sendRequestRefreshAccount(), response:" + response.toString());
					switch (response.getJSONObject("result").getInt("statusCode")) {
					case 200:
						updateAccount(AccountOperation.REFRESH, response.getJSONObject("data"));
						notifyResult(mainAccount, AccountResult.REFRESH_SUCCESS);
						break;

					case 304:
						notifyResult(mainAccount, AccountResult.REFRESH_SUCCESS);
						break;

					case 1001:
					case 1002:
						notifyResult(null, AccountResult.SESSION_INVALID);
						break;

					default:
						notifyResult(mainAccount, AccountResult.REFRESH_FAILED);
					}
				}
			} catch (JSONException e) {
				requestThread = null;
				notifyResult(mainAccount, AccountResult.REFRESH_FAILED);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the gtalk account in memory and notifies gtalk listeners; nothing here saves it or
	 * logs it in.
	 */
	public void setGtalkAccount(GtalkAccount account) {
		Logger2.debug("setGtalkAccount(), account = " + account);
		this.gtalkAccount = account;
		notifyGtalkAccountChanged();
	}

	/**
	 * Runs on its own thread, not requestThread, so it neither blocks nor is blocked by the other
	 * provisioning requests. Without a main account it does nothing.
	 */
	public void updateDeviceToken(final String newDeviceToken) {
		if (mainAccount != null) {
			new Thread(new UnbindTask(this, newDeviceToken)).start();
		}
	}

	/**
	 * -1 means there is no main account.
	 */
	public long getAccountLocalId() {
		return mainAccount != null ? mainAccount.getLocalId() : -1;
	}

	/**
	 * -1 means there is no gtalk account.
	 */
	public long getGtalkLocalId() {
		return gtalkAccount != null ? gtalkAccount.getLocalId() : -1;
	}

	@Override
	public void addSmsListener(SmsListener listener) {
		listeners.add(listener);
	}

	/**
	 * Synchronized so the busy check and the thread start happen as one step against the other
	 * entry points. While busy, CREATE_FAILED goes to listeners on the caller's thread.
	 */
	@Override
	public synchronized void bindAccount(AddressType type, String uuid, SmsType authType, String verifyCode) {
		if (requestThread != null) {
			notifyResult(null, AccountResult.CREATE_FAILED);
		} else {
			requestThread = new Thread(new CreateTask(this, type, uuid, authType, verifyCode));
			requestThread.start();
		}
	}

	@Override
	public com.belrino.tiger.api.Account getAccount() {
		return mainAccount;
	}


	/**
	 * Returns the live gtalk account, or null if none is set.
	 */
	public ChannelInfo getGtalkAccount() {
		return gtalkAccount;
	}

	/**
	 * While another request runs, listeners get REFRESH_FAILED at once on the caller's thread.
	 */
	@Override
	public synchronized void refresh() {
		if (requestThread != null) {
			notifyResult(null, AccountResult.REFRESH_FAILED);
		} else {
			requestThread = new Thread(new RefreshTask(this));
			requestThread.start();
		}
	}

	/**
	 * While another request runs, listeners get LOGOUT_FAILED at once on the caller's thread.
	 */
	@Override
	public synchronized void logout() {
		if (requestThread != null) {
			notifyResult(null, AccountResult.LOGOUT_FAILED);
		} else {
			requestThread = new Thread(new ReloadTask(this));
			requestThread.start();
		}
	}

	/**
	 * Polls sendRequestVerify2 until it returns false, which means a final result was already
	 * sent, or until a stop request or a ten-minute limit ends the loop. With the default 10000 ms
	 * period that is about 60 polls. An interrupted sleep is only logged and polling goes on.
	 */
	final void doAuthentication(AccountOperation operation, AddressType addressType, String accountName, SmsType smsType, String verifyCode) {
		Logger2.log("doAuthentication(" + operation.name() + "," + addressType.name() + "," + accountName + "," + smsType.name() + "," + verifyCode + ")");
		long startTime = System.currentTimeMillis();
		stopRequested = false;
		
		authSession.flushEvents();
		authSession.setAuthType(smsType);
		
		try {
			while (sendRequestVerify2(operation, addressType, accountName, smsType, verifyCode)) {
				// gives up after 10 min
				Logger2.log("doAuthentication(), needStopPendingRequest=" + stopRequested + ", isTimeout=" + (System.currentTimeMillis() - startTime > 1000*60*10));
				if (stopRequested) {
					requestThread = null;
					break;
				}

				// 1000*60*10 is 600000 ms. It is checked only after a poll that returned 205.
				if (System.currentTimeMillis() - startTime > 1000*60*10) {
					requestThread = null;
					if (operation == AccountOperation.CREATE) {
						notifyResult(null, AccountResult.CREATE_VERIFY_CODE_NOT_RECEIVED);
					} else {
						notifyResult(null, AccountResult.BIND_VERIFY_CODE_NOT_RECEIVED);
					}
					break;
				}

				//Sleep for a while, then try again.
				try {
					Thread.sleep(retryPeriod);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} finally {
			authSession.reset();
		}

		// Resets the period so a long server-supplied delay does not carry into the next run.
		retryPeriod = 10*1000;
		Logger2.log("doAuthentication(), end");
	}

	/**
	 * Sends the verification code to the URL saved by requestVerifyCode. It returns true only for
	 * status 205, meaning the code has not been confirmed yet. On 200 it continues into sign-up or
	 * bind on this same thread. Every other outcome clears requestThread, notifies listeners and
	 * returns false.
	 */
	protected boolean sendRequestVerify2(AccountOperation requestType, AddressType type, String accountName, SmsType smsType, String verifyCode) {
		Logger2.debug("sendRequestVerify()," + requestType + "," + type + "," + accountName + "," + smsType + "," + verifyCode + ")");
		String urlVerifySms = (String)verifyUrls.get(smsType);

		if (urlVerifySms == null) {
			Logger2.debug("sendRequestVerifySms(), urlVerifySms is null");
			requestThread = null;
			if (requestType == AccountOperation.CREATE) {
				notifyResult(null, AccountResult.CREATE_NETWORK_ERROR);
			} else if(requestType == AccountOperation.BIND) {
				notifyResult(null, AccountResult.BIND_NETWORK_ERROR);
			} else {
				// Operations other than CREATE and BIND get no listener notification here.
				Logger2.debug("sendRequestVerify() requestType error!!!!");
			}
			return false;
		}

		try {
			JSONObject request = new JSONObject();
			request.put("verifyCode", verifyCode);
			request.put("bundleId", bundleId);
			request.put("accountName", accountName);
			request.put("deviceId", deviceId);
			request.put("deviceToken", PhoneRouter.peekInstance().getDeviceToken3());
			request.put("platform", "Android");

			Logger2.debug("sendRequestVerify(), json:" + request.toString());
			JSONObject response = HttpFetcher.fetch(urlVerifySms, request);

			if (response == null) {
				requestThread = null;
				if (requestType == AccountOperation.CREATE) {
					notifyResult(null, AccountResult.CREATE_NETWORK_ERROR);
				} else if(requestType == AccountOperation.BIND) {
					notifyResult(null, AccountResult.BIND_NETWORK_ERROR);
				} else {
					Logger2.debug("sendRequestVerify() requestType error!!!!");
				}
				return false;
			}

			Logger2.debug("sendRequestVerify(), response:" + response.toString());

			int statusCode = response.getJSONObject("result").getInt("statusCode");
			// The server may ask for a longer poll interval, with a floor of 10000 ms. Example:
			// 3000 becomes 10000, while 30000 is kept.
			if (statusCode == 205) {
				JSONObject data = response.getJSONObject("data");
				if (data.has("retryPeriod")) {
					retryPeriod = data.getLong("retryPeriod");
					retryPeriod = retryPeriod > 10*1000 ? retryPeriod : 10*1000;
				}
				return true;
			}

			// requestThread is left set here; requestSignUp or requestBind clears it after its own
			// fetch.
			if (statusCode == 200) {
				String authToken = response.getJSONObject("data").getString("authToken");
				
				if (requestType == AccountOperation.CREATE) {
					requestSignUp(type, accountName, false, authToken);
					authSession.reportVerifySuccess(true);
				} else {
					requestBind(type, accountName, false, authToken);
					authSession.reportVerifySuccess(false);
				}
				return false;
			} else {
				requestThread = null;

				switch (statusCode) {
				case 403:
					if (requestType == AccountOperation.CREATE) {
						notifyResult(null, AccountResult.CREATE_VERIFICATION_ERROR);
					} else
						notifyResult(null, AccountResult.BIND_VERIFICATION_ERROR);
					break;
				case 408:
					if (requestType == AccountOperation.CREATE) {
						notifyResult(null, AccountResult.CREATE_VERIFICATION_TIMEOUT);
					} else
						notifyResult(null, AccountResult.BIND_VERIFICATION_TIMEOUT);
					break;
				case 409:
					if(requestType == AccountOperation.CREATE) {
						notifyResult(null, AccountResult.CREATE_WRONG_NUMBER);
					} else { 
						notifyResult(null, AccountResult.BIND_WRONG_NUMBER);
					}
					break;
				default: 
					if(requestType == AccountOperation.CREATE) {
						notifyResult(null, AccountResult.CREATE_FAILED);
					} else {
						notifyResult(null, AccountResult.BIND_FAILED);
					}
					break;
				}
			}
		} catch (Exception e) {
			requestThread = null;
			if (requestType == AccountOperation.CREATE) {
				notifyResult(null, AccountResult.CREATE_FAILED);
			} else
				notifyResult(null, AccountResult.BIND_FAILED);
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Binds an extra address to the existing main account using its session. 200 and 202 save the
	 * returned account, and 202 also resets the SIP phone and applies the new account to it. 302
	 * returns verification methods, 1001 and 1002 invalidate the session, and 1006 and 1007 map to
	 * specific bind failures.
	 */
	private void requestBind(AddressType type, String accountName, boolean clientVerified, String authToken) {
		VerifyFlurryReporter.reportEvent("Account_Bind", type == AddressType.TEL ? "Number" : "Gmail");
		JSONObject request = new JSONObject();
		try {
			request.put("bundleId", bundleId);
			request.put("sessionId", mainAccount.getSessionId());
			request.put("mainAccountId", mainAccount.getAccountId());
			request.put("accountName", accountName);

			//Set the sip name
			String sipName;
			Product product = PhoneEngine.getInstance4().getConfig().getProduct();
			switch (product) {
			case HITALK:
				String deviceToken = PhoneRouter.peekInstance().getDeviceToken3();
				sipName = PhoneNumberUtils.buildSipAddressWithPrefix(product.getCode(), deviceToken, accountName);
				break;
			case BELRINO:
			case GVPHONE:
				sipName = PhoneNumberUtils.buildSipAddress(product.getCode(), accountName);
				break;
			default:
				return;
			}
			request.put("sipName", sipName);
			request.put("type", type.getName());

			if (type == AddressType.GOOGLE) {
				request.put("clientVerified", "1");
			} else if (type == AddressType.TEL) {
				request.put("clientVerified", clientVerified ? "1" : "0");
				if (authToken != null) {
					request.put("authToken", authToken);
				}
			}

			Logger2.debug("sendRequestBind(), json:" + request.toString());
			JSONObject response = HttpFetcher.fetch(bundleConfig.getString(ApiConstants.urlProvBind), request);
			requestThread = null;

			if (response == null) {
				notifyResult(null, AccountResult.BIND_NETWORK_ERROR);
			} else {
				Logger2.debug("sendRequestBind(), response:" + response.toString());
				int statusCode = response.getJSONObject("result").getInt("statusCode");
				switch (statusCode) {
				case 202:
				case 200:
					updateAccount(AccountOperation.BIND, response.getJSONObject("data"));
					notifyResult(mainAccount, AccountResult.BIND_SUCCESS);

					if (statusCode == 202) {
						refreshPhoneService(PhoneType.SIP_PHONE);
						updateSipAccount(mainAccount);
					}
					break;

				case 403:
					notifyResult(null, AccountResult.BIND_VERIFICATION_ERROR);
					break;

				case 302:
					ArrayList authTypes = parseAuthTypes(response);
					notifyAccountList(authTypes, false);
					break;

				case 1001:
				case 1002:
					notifyResult(null, AccountResult.SESSION_INVALID);
					break;

				case 1006:
					notifyResult(null, AccountResult.BIND_GOOGLE_ACCOUNT_HAS_MONEY);
					break;

				case 1007:
					notifyResult(null, AccountResult.BIND_FAIL_TEL_EXISTS_IN_OTHER_ACCOUNT);
					break;

				// Other codes of 1000 or more still count as success if the returned data is for
				// this main account and already lists a sub-account named accountName. Example: an
				// unlisted status 1010 whose data has the same account id and that sub-account
				// saves it and reports BIND_SUCCESS.
				default:
					if (statusCode >= 1000) {
						JSONObject data = null;
						if (response.has("data")) {
							data = response.getJSONObject("data");
						}

						Account accountFromServer = new Account(data);
						if (!accountFromServer.hasSubAccounts() || !mainAccount.getAccountId().equals(accountFromServer.getAccountId()) || accountFromServer.getSubAccountIdByName(accountName)==null) {
							notifyResult(null, AccountResult.BIND_FAILED);
						} else {
							updateAccount(AccountOperation.BIND, data);
							notifyResult(mainAccount, AccountResult.BIND_SUCCESS);
								
						}
					} else {
						notifyResult(null, AccountResult.BIND_FAILED);
					}

					break;
				}

				// Any Google bind that did not end in 200, 202 or 302 logs out XMPP and drops the
				// gtalk account.
				if (statusCode != 302 &&
						statusCode != 200 &&
						statusCode != 202 &&
						type == AddressType.GOOGLE) {
					refreshPhoneService(PhoneType.XMPP_PHONE);
					clearGtalkAccount();
				}
			}
		} catch (Exception e) {
			requestThread = null;
			notifyResult(null, AccountResult.BIND_FAILED);
			e.printStackTrace();
		}
	}

	@Override
	public void removeSmsListener(SmsListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized void sendSms(SmsType type, String accountName) {
		if (requestThread != null) {
			notifyAuthResult(type, SmsError.FAILED);
		} else {
			requestThread = new Thread(new AuthTask(this, accountName, type));
			requestThread.start();
		}
	}

	@Override
	public synchronized void verifyAccount(AddressType type, String accountName, boolean userFound){
		if (type == null || TextUtils.isEmpty(accountName)) {
			Logger2.log("prov", "ProvMgr - create(SubAccountType,name) - type or name is null/empty");
			return;
		}

		if (requestThread != null) {
			notifyResult(null, AccountResult.CREATE_FAILED);
		} else {
			requestThread = new Thread(new SyncTask(this, type, accountName, userFound));
			requestThread.start();
		}
	}

	/**
	 * Without a main account it only drops the gtalk account and reports success with no server
	 * call. With one, it signs out on the server and clears all accounts locally when the status
	 * is 200, 1001 or 1002. Any other status reports LOGOUT_FAILED.
	 */
	protected void logout5() {
		if (mainAccount == null) {
			if (gtalkAccount != null) {
				refreshPhoneService(PhoneType.XMPP_PHONE);
				clearGtalkAccount();
			}

			requestThread = null;
			notifyResult(null, AccountResult.LOGOUT_SUCCESS);
		} else {
			AccountResult result = AccountResult.LOGOUT_FAILED;

			try {
				JSONObject request = new JSONObject();
				request.put("bundleId", bundleId);
				request.put("sessionId", mainAccount.getSessionId());
				request.put("mainAccountId", mainAccount.getAccountId());

				Logger2.debug("sendRequestSignOut(), json = " + request.toString());
				JSONObject response = HttpFetcher.fetch(bundleConfig.getString(ApiConstants.urlProvSignout), request);
				requestThread = null;

				if (response == null) {
					notifyResult(null, AccountResult.LOGOUT_NETWORK_ERROR);
					// Returns early so listeners get only the network error, not the final result
					// below.
					return;
				}

				Logger2.debug("sendRequestSignOut(), response = " + response.toString());

				// success if http code is OK or when fails if session is not available to server
				switch (response.getJSONObject("result").getInt("statusCode")) {
				case 1001:
				case 1002:
				case 200:
					result = AccountResult.LOGOUT_SUCCESS;
					clearAccount();
				}
			} catch (JSONException e) {
				requestThread = null;
				result = AccountResult.LOGOUT_FAILED;
				e.printStackTrace();
			}

			notifyResult(null, result);
		}
	}

	/**
	 * Sends a new push token for the main account. It is skipped when the token equals the stored
	 * non-empty one. On 200 it replaces and saves the account, applies it to SIP and only then
	 * stores the token, so a failed update is tried again on the next call. Other statuses apart
	 * from 1001 and 1002 are ignored.
	 */
	void sendUpdateRequest(String newToken) {
		String originalToken = PhoneRouter.peekInstance().getDeviceToken3();
		if (!TextUtils.isEmpty(originalToken) && originalToken.equals(newToken)) {
			Logger2.debug("sendRequestUpdateRequest(), device token is duplicated, old device token = " +
			originalToken + ", new device token = " + newToken);
			return;
		}

		JSONObject request = new JSONObject();
		try {
			request.put("bundleId", bundleId);
			request.put("sessionId", mainAccount.getSessionId());
			request.put("mainAccountId", mainAccount.getAccountId());

			JSONObject deviceInfo = new JSONObject();
			deviceInfo.put("platform", "Android");
			deviceInfo.put("deviceToken", newToken);
			request.put("deviceInfo", deviceInfo);

			Logger2.debug("sendUpdateRequest(), json:" + request.toString());
			JSONObject response = HttpFetcher.fetch(bundleConfig.getString(ApiConstants.urlProvUpdate), request);
			Logger2.debug("sendUpdateRequest(), response:" + response);

			if (response == null) {
				// Failures here are reported as a refresh network error, since there is no
				// separate update result.
				notifyResult(null, AccountResult.REFRESH_NETWORK_ERROR);
			} else {
				int statusCode = response.getJSONObject("result").getInt("statusCode");
				switch (statusCode) {
				case 200:
					JSONObject data = null;
					if (response.has("data")) {
						data = response.getJSONObject("data");
					}
					mainAccount = new Account(data);
					mainAccount.save(context);
					updateSipAccount(mainAccount);
					PhoneRouter.peekInstance().saveDeviceToken(newToken);
					break;

				case 1001:
				case 1002:
					notifyResult(null, AccountResult.SESSION_INVALID);
					break;
				default:
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes through notifyResult, which clears all accounts and stops the service before listeners
	 * hear of it.
	 */
	public void notifySessionInvalid() {
		notifyResult(null, AccountResult.SESSION_INVALID);
	}
}
