/*
 * Framework subclass used as a shared instance. It fills in the framework's static settings,
 * starts and ends the service session, and reacts to remote-config changes. startService sets the
 * config and alert sources before starting the base service, and reports an app-open only for the
 * first start after an end. On each remote-config change or refresh it reads the APlus push flag
 * and combines it with RateConfig's default mode. It then applies the resulting push mode through
 * GcmRegistrar with the app key. Alert visibility is switched through AlertController at start, at
 * end and when an alert loads.
 */
package com.tormerio.apps.framework.sub;

import com.hitalkphone.hitalk.R;
import com.tormerio.alert.AlertManager;
import com.tormerio.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.push.gcm.GcmRegistrar;
import com.tormerio.push.gcm.PushMode;
import com.tormerio.util.AppContext;
import com.tormerio.log.Logger;

import java.util.Map;

public class FrameworkApp extends AppFramework {
	/**
	 * Null until startService runs and again after endService, so an app-open is reported once per
	 * session.
	 */
	public String startState;

	/**
	 * Package-private; callers get the shared instance through reportMarketInfo.
	 */
	FrameworkApp() {
	}

	// Chooses the push mode to use, depending on whether APlus push is enabled in the remote config
	private PushMode resolvePushType(PushMode type, boolean isAplusEnabled) {
		// Starts at UNKNOWN, so any input with no matching case below returns UNKNOWN.
		PushMode pt = PushMode.UNKNOWN;
		if (isAplusEnabled) {
			// With APlus on, UNKNOWN or APLUS_ONLY become APLUS_ONLY and GCM_ONLY or GCM_OR_APLUS
			// become GCM_OR_APLUS. For example, the default GCM_ONLY becomes GCM_OR_APLUS.
			switch (type) {
			case UNKNOWN:
			case APLUS_ONLY:
				pt = PushMode.APLUS_ONLY;
				break;
			case GCM_ONLY:
			case GCM_OR_APLUS:
				pt = PushMode.GCM_OR_APLUS;
				break;
			case GCM_AND_APLUS:
				pt = PushMode.GCM_AND_APLUS;
				break;
			}
		} else {
			// With APlus off, every GCM mode collapses to GCM_ONLY, while APLUS_ONLY and UNKNOWN
			// stay UNKNOWN.
			switch (type) {
			case GCM_ONLY:
			case GCM_OR_APLUS:
			case GCM_AND_APLUS:
				pt = PushMode.GCM_ONLY;
			}
		}
		return pt;
	}

	/**
	 * Returns the instance held by InstanceHolder, created when that holder class is first
	 * initialized.
	 */
	public static FrameworkApp reportMarketInfo() {
		return InstanceHolder.instance;
	}
	
	/**
	 * Sets the framework's static config keys, source addresses, timeout and app key, choosing
	 * development or release values by debug mode, and starts analytics. startService calls it
	 * before super.startService so the base sees these values.
	 */
	private void isOnSdCard() {
		AppFramework.alertConfigKey = "alerts.ini";
		AppFramework.channel = "market.plist";
		AppFramework.appId = "";
		AppFramework.remoteConfigKey = "config.ini";
		AppFramework.alertType = R.drawable.ic_launcher;
		if (Logger.isDebugMode()) {
			AppFramework.alertConfigName = "http://dev-config.example/android/alerts/app-1.1.3-alerts.ini";
		} else {
			AppFramework.alertConfigName = "https://cdn.example/android/alerts/app-1.1.3-alerts.ini";
		}

		Analytics.getInstance().startFlurry(AppContext.context, Logger.isDebugMode() ? "YOUR_DEV_FLURRY_API_KEY" : "YOUR_FLURRY_API_KEY");

		AppFramework.remoteConfigTimeout = 60L; 
		
		if (Logger.isDebugMode()) {
			AppFramework.remoteConfigName = "http://dev-config.example/android/configs/config-app-1.1.3.ini";
		} else {
			AppFramework.remoteConfigName = "https://cdn.example/android/configs/config-app-1.1.3.ini";
		}
		if (Logger.isDebugMode()) {
			AppFramework.appKey = "YOUR_DEV_GCM_SENDER_ID";
		} else {
			AppFramework.appKey = "YOUR_GCM_SENDER_ID";
		}
	}

	/**
	 * Walks the config map through Data, Application, PushPolicy and then APlus. A missing level,
	 * a wrong type or a null flag throws and is caught, so the method then returns false.
	 */
	private boolean loadConfigAndAlerts() {
		boolean aplusEnabled = false;
		try {
			Map json = RemoteConfigManager.getDefault().getConfig();
			json = (Map) json.get("Data");
			json = (Map) json.get("Application");
			Logger.debug("apptemplatesub", "application content is:" + json);
			Map pushPolicy = (Map) json.get("PushPolicy");
			aplusEnabled = (Boolean) pushPolicy.get("APlus");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aplusEnabled;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Cloning is refused, so the shared instance cannot be copied this way.
		throw new CloneNotSupportedException();
	}

	@Override
	public void endService(long duration) {
		// Reports closing and clears startState before the base ends the session, so the next
		// startService reports an open again.
		reportAppClosed(null);
		startState = null;
		AlertController.resetAlerts();
		super.endService(duration);
	}

	@Override
	public void onAlertLoaded(AlertManager alert) {
		super.onAlertLoaded(alert);
		AlertController.showAlertOnUi();
	}

	@Override
	public boolean canShowRateAlert() {
		return AlertController.hasEnoughCredit();
	}

	@Override
	public void startService() {
		Logger.verbose("startFrameworkService before init");

		isOnSdCard();
		// Set before super.startService so the base startup reads it.
		AppFramework.asyncStartup = true;
		super.startService();

		// Repeated startService calls with no endService between them report the open only once.
		if (startState == null) {
			reportAppOpened((Map) null);
		}
		startState = "start";
		AlertController.enableAlerts();
	}

	@Override
	public void onDataChanged() {

		super.onDataChanged();

		Logger.debug("RemoteConfigDataChanged()");
		boolean aplusEnabled = this.loadConfigAndAlerts();
		PushMode pType = resolvePushType(RateConfig.defaultPushPolicy, aplusEnabled);
		// Uses the app key set in isOnSdCard, so it is only filled in once startService has run.
		GcmRegistrar.applyPolicy(AppContext.context, pType, AppFramework.appKey);
		AlertController.initSettings(RemoteConfigManager.getDefault().getConfig());
	}

	@Override
	public void onRefreshed(boolean success) {

		// Unlike onDataChanged, a refresh ends with the post-initialization setup instead of
		// initSettings. The push policy is re-applied whether or not success is true.
		super.onRefreshed(success);
		boolean aplusEnabled = this.loadConfigAndAlerts();
		PushMode pType = resolvePushType(RateConfig.defaultPushPolicy, aplusEnabled);
		GcmRegistrar.applyPolicy(AppContext.context, pType, AppFramework.appKey);
		Logger.verbose("after init");

		AlertController.onRemoteConfigInitialized();
	}
}
