/*
 * Sets up the application at process start and listens for account and SMS events from the phone
 * engine. onCreate publishes the singleton and global contexts, then starts the remote config
 * download and the first-run task, and creates the engine from buildSdkConfig. Only after that
 * does it wire credits, notifications, ringtone, call and contacts singletons, because initCredits
 * reads the account through the engine. As an SmsListener, it records in verifyMethod the SMS type
 * sent during verification. On account creation, reportSetupFinished turns that type into an
 * analytics value. The firstStart preference ties startFirstRunTasks to initEmoticons.
 */
package com.zalrano.lion;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.util.AppContext;
import com.tormerio.log.Logger2;
import com.tormerio.util.PlistReader;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.freecredit.CreditDialogManager;
import com.zalrano.lion.call.CallStateHandler;
import com.zalrano.lion.contacts.ContactsObserver;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.AppConfig;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.Product;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsListener;
import com.belrino.tiger.api.SmsType;
import com.belrino.tiger.util.PendingDataCache;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class HiTalkApplication extends Application implements SmsListener {

	/**
	 * Assigned in onCreate, so getInstance returns null until Application.onCreate has run.
	 */
	private static HiTalkApplication instance;
	/**
	 * Set by onSmsSent and reset to null after every onAccountResult, so a result only sees the
	 * SMS type sent since the previous result.
	 */
	private SmsType verifyMethod;
	// the SDK holds its listeners weakly, so the application keeps these alive
	private MessageEventListener messageEventListener;
	private RestartOnLogoutListener restartOnLogoutListener;
	public String defaultColor = "ffffff";

	public static HiTalkApplication getInstance() {
		return instance;
	}

	private void startFirstRunTasks() {
		// The preference defaults to true and only initEmoticons writes false, so this check
		// passes on every launch until that happens.
		if (isFirstStart()) {
			new Thread(new CopyStickerAssetsTask(this)).start();
		}
	}

	private void downloadConfig() {
		AppStateListener listener = new AppStateListener(this);
		// Any exception from loadConfig is printed and swallowed, so startup continues without
		// remote config.
		try {
			RemoteConfigManager.getDefault().loadConfig(
					Logger2.isDebug() ? "http://config-dev.example/android/configs/config-1.1.3.ini" : "https://cdn.example/android/configs/config-1.1.3.ini",
					"config.ini", null, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each debug/release pair is chosen by Logger2.isDebug(), and endpoints are built by appending
	 * a path to a base. For example, a release build gives the signup URL as provUrl + "/signup"
	 * on the account host.
	 */
	private AppConfig buildSdkConfig() {
		AppConfig appConfig = new AppConfig();
		appConfig.setProduct(Product.HITALK);
		appConfig.putString(ApiConstants.packageName, "com.zalrano.lion");
		appConfig.putString(ApiConstants.originalMarket, PlistReader.load(this, "market.plist").getMarketName());
		appConfig.putString(ApiConstants.sipMessageTextLocKey, "%@: %@");
		appConfig.putString(ApiConstants.keyContactsEncryption, Logger2.isDebug() ? "DEV_CONTACTS_KEY" : "PRD_CONTACTS_KEY");

		String provUrl = Logger2.isDebug() ? "http://account-dev.example:5000/account" : "https://account.example/account";
		String pbkUrl = Logger2.isDebug() ? "http://phonebook-dev.example:8080/phonebook" : "https://phonebook.example/phonebook";
		String cscfUrl = Logger2.isDebug() ? "http://proxy-dev.example" : "http://proxy.example";
		String relayUrl = Logger2.isDebug() ? "http://proxy-dev.example" : "http://relay.example";
		appConfig.putString(ApiConstants.urlProvCreate, provUrl + "/signup");
		appConfig.putString(ApiConstants.urlProvSignout, provUrl + "/deactivate");
		appConfig.putString(ApiConstants.urlProvBind, provUrl + "/bind");
		appConfig.putString(ApiConstants.urlProvUnbind, provUrl + "/unbind");
		appConfig.putString(ApiConstants.urlProvUpdate, provUrl + "/update");
		appConfig.putString(ApiConstants.urlProvRefresh, provUrl + "/query/info");

		appConfig.putString(ApiConstants.urlContactsCreate, pbkUrl + "/user/create?data=");
		appConfig.putString(ApiConstants.urlContactsDelete, pbkUrl + "/user/delete?data=");
		appConfig.putString(ApiConstants.urlContactsUpload, pbkUrl + "/v1/contacts/upload?data=");
		appConfig.putString(ApiConstants.urlContactsGetDelta, pbkUrl + "/user/lion/delta/get?data=");
		appConfig.putString(ApiConstants.urlContactsDeleteDelta, pbkUrl + "/user/lion/delta/delete?data=");

		appConfig.putString(ApiConstants.urlSipCscfProxyServer, cscfUrl);
		appConfig.putString(ApiConstants.urlSipRelayProxyServer, relayUrl);

		// Media folders sit under the external storage root, and each path ends with a slash.
		appConfig.putString(ApiConstants.messageAudioFolderPath, Environment.getExternalStorageDirectory() + "/Hitalk/Hitalk Audio/");
		appConfig.putString(ApiConstants.messageImageFolderPath, Environment.getExternalStorageDirectory() + "/Hitalk/Hitalk Image/");
		appConfig.putString(ApiConstants.messageCameraFolderPath, Environment.getExternalStorageDirectory() + "/Hitalk/Hitalk Camera/");

		appConfig.putString(ApiConstants.urlTvmTokenProxyServer, Logger2.isDebug() ? "http://phonebook-dev.example:8080/phonebook/user/tvm/token"
				: "https://phonebook.example/phonebook/user/tvm/token");
		appConfig.putString(ApiConstants.sipMessageTextLocKey, "%@: %@");
		appConfig.putString(ApiConstants.sipMessageImageLocKey, "%@ sent you a photo.");
		appConfig.putString(ApiConstants.sipMessageAudioLocKey, "%@ sent you an audio message.");
		appConfig.putString(ApiConstants.sipMessageStickerLocKey, "%@ sent you a sticker.");

		return appConfig;
	}

	/**
	 * createInstance must come before every PhoneEngine.getInstance() call here and in
	 * initCredits, which is why onCreate calls initSdk ahead of them.
	 */
	private void initSdk() {
		PhoneEngine.createInstance(this, buildSdkConfig());
		PhoneEngine.getInstance().getAccountService().addSmsListener(this);
		restartOnLogoutListener = new RestartOnLogoutListener(this);
		PhoneEngine.getInstance().getCallManager().addPresenceListener(PhoneType.SIP_PHONE, restartOnLogoutListener);
		messageEventListener = new MessageEventListener(this);
		PhoneEngine.getInstance().getContactManager().addListener(messageEventListener);
	}

	/**
	 * Called only for its side effect of creating the singleton with the application context.
	 */
	private void initAccountManager() {
		NotificationHelper.getInstance(this);
	}

	private void initMessageModule() {
		RingtonePlayer.getOrCreate(this);
	}

	private void initCallManager() {
		CallStateHandler.getInstance(this);
	}

	/**
	 * The init task runs on its own thread, so onCreate does not wait for it.
	 */
	private void initCredits() {
		new Thread(new TapjoyInitTask(this)).start();

		CurrencyManager currencyManager = CurrencyManager.getInstance(this);
		// Before signup there is no account or TEL address, so the uid is left unset here;
		// onAccountResult sets it on CREATE_SUCCESS. Otherwise the first TEL address's username
		// becomes the currency uid.
		if (PhoneEngine.getInstance().getAccountService().getAccount() != null && PhoneEngine.getInstance().getAccountService().getAccount().hasAddress(AddressType.TEL)) {
			currencyManager.setUid(((AccountInfo) PhoneEngine.getInstance().getAccountService().getAccount().getAddresses(AddressType.TEL).get(0)).getUsername());
			currencyManager.setAutoRestore(false);
		}
	}

	/**
	 * Queues a Setup_Finished event with the region and a VerifyMethod value. It maps null to
	 * NoVerify, SMS to DownSMS, UP_SMS to UpSMS and UP_MMS to UpMMS; any other type adds no
	 * VerifyMethod entry. For example, onSmsSent(UP_SMS, ...) followed by CREATE_SUCCESS reports
	 * UpSMS.
	 */
	private void reportSetupFinished() {
		PendingDataCache pending = new PendingDataCache();
		pending.put("Setup_Finished", "PhoneNumberRegion", PhoneNumberUtils.getRegionCountry());
		if (verifyMethod == null) {
			pending.put("Setup_Finished", "VerifyMethod", "NoVerify");
		} else if (verifyMethod == SmsType.SMS) {
			pending.put("Setup_Finished", "VerifyMethod", "DownSMS");
		} else if (verifyMethod == SmsType.UP_SMS) {
			pending.put("Setup_Finished", "VerifyMethod", "UpSMS");
		} else if (verifyMethod == SmsType.UP_MMS) {
			pending.put("Setup_Finished", "VerifyMethod", "UpMMS");
		}
		pending.flush();
	}

	/**
	 * Copies every file under the stickers asset folder into the sticker directory. copied turns
	 * false if any single file fails, and the first-start flag is cleared only when all of them
	 * succeed.
	 */
	final void initEmoticons() {
		Logger2.debug("initEmoticons start time =" + System.currentTimeMillis());
		AssetManager assetManager = this.getAssets();
		String[] files = null;
		boolean copied = true;
		try {
			files = assetManager.list("stickers");
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}
		for (String filename : files) {
			System.out.println("File name => " + filename);
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open("stickers/" + filename);
				String stickerDirectory = LionUtils.getStickerDirectory(this);
				new File(stickerDirectory).mkdirs();
				// The path is built by plain concatenation, so getStickerDirectory must return a
				// string ending in a separator.
				out = new FileOutputStream(stickerDirectory + filename);
				copyStream(in, out);
			} catch (Exception e) {
				copied = false;
				Log.e("tag", e.getMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Logger2.error("Close InputStream Error : " + e.getMessage());
					}
				}
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						Logger2.error("Close OutputStream Error : " + e.getMessage());
					}
				}
			}
		}
		if (copied) {
			SharedPreferences.Editor editor = getSharedPreferences("pref_ftu_flag", Context.MODE_PRIVATE).edit();
			editor.putBoolean("firstStart", false);
			// commit writes synchronously, so the flag is stored before the end-time log.
			editor.commit();
		}
		Logger2.debug("initEmoticons end time =" + System.currentTimeMillis());
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes read. A 2500-byte
	 * file goes out as 1024, 1024 and 452.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private boolean isFirstStart() {
		SharedPreferences pref = getSharedPreferences("pref_ftu_flag", Context.MODE_PRIVATE);
		boolean firstStart = pref.getBoolean("firstStart", true);
		return firstStart;
	}

	/**
	 * Errors are ignored, and verifyMethod keeps its previous value.
	 */
	@Override
	public void onSmsError(SmsType smsType, SmsError smsError) {
	}

	@Override
	public void onSmsSent(SmsType smsType, String countryCodeIso, String phoneNumber) {
		verifyMethod = smsType;
	}

	@Override
	public void onAccountResult(Account account, AccountResult resultCode) {
		Logger2.debug("account =" + account + " , AccountUpdateResult =" + resultCode);
		if (resultCode == AccountResult.CREATE_SUCCESS) {
			CurrencyManager currencyManager = CurrencyManager.peekInstance();
			// Uses the first TEL address of the new account as the currency uid, then reports
			// setup.
			currencyManager.setUid(((AccountInfo) account.getAddresses(AddressType.TEL).get(0)).getUsername());
			reportSetupFinished();
		} else if (AccountResult.SESSION_INVALID == resultCode) {
			CurrencyManager.peekInstance().restore();
			NotificationHelper.getInstance().cancelAllNotifications();
			Intent intentProv = new Intent(this, MainActivity.class);
			// NEW_TASK is required when starting an activity from the application context.
			// CLEAR_TOP removes activities above an existing MainActivity.
			intentProv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentProv);
		} else if (AccountResult.LOGOUT_SUCCESS == resultCode) {
			CurrencyManager.peekInstance().restore();
		}
		// Cleared for every result code, including ones that no branch handles.
		verifyMethod = null;
	}

	@Override
	public void onSmsFetched(ArrayList arrayList, boolean b) {
	}

	/**
	 * Starts true and changes only through setMainVisible.
	 */
	private boolean mainVisible = true;

	public void setMainVisible(boolean mainVisible) {
		this.mainVisible = mainVisible;
	}

	public boolean isMainVisible() {
		return mainVisible;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// All four global context slots, including activityContext, point at the application
		// object.
		AppContext.context = AppContext.appContext = AppContext.activityContext = AppContext.application = HiTalkApplication.this;
		// The config download and the first-run task run before the engine exists; neither call
		// uses PhoneEngine here.
		downloadConfig();
		startFirstRunTasks();
		initSdk();
		initCredits();
		initAccountManager();
		initMessageModule();
		initCallManager();
		// The Handler is created inside onCreate, which runs on the main thread, so it is bound to
		// the main Looper.
		ContactsObserver.createInstance(new Handler(), HiTalkApplication.getInstance());
		CreditDialogManager.init(HiTalkApplication.this);

		// Loads the phone number metadata up front.
		PhoneNumberUtil.getInstance();
		Logger2.debug("onCreate");
	}

}
