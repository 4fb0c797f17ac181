/*
 * Coordinates the alert library through one shared instance. initAndLoad clears state, stores the
 * listener and starts a PlistLoader; its callbacks merge remote and local plist data and hand the
 * result to the message, launch, promote and both rate alert managers. showPendingAlert then asks
 * those managers in a fixed priority order and stops at the first one that shows something.
 * Dialogs report back through setAlertDialog, and dismissAlerts clears the main dialog, the custom
 * rate dialog and the managers' state. Static helpers read localized strings and region-specific
 * conditions from config maps.
 */
package com.tormerio.alert;

import android.os.Build;

import com.tormerio.config.ConfigKeys;
import com.tormerio.remote.config.PlistLoader;
import com.tormerio.remote.config.PlistLoaderListener;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.session.SessionState;
import com.tormerio.util.AppContext;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger;
import com.tormerio.util.PlistParser;
import com.tormerio.util.Prefs;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlertManager implements AlertListener2, PlistLoaderListener
{
	/**
	 * Created lazily under the class lock in getInstance. clone throws, so no second copy can be
	 * made.
	 */
	private static AlertManager instance = null;

	private AlertListener listener;
	private String plistPath;
	private int alertVersion;

	/**
	 * Set by setAlertDialog with a non-null dialog or when the custom rate dialog opens. It blocks
	 * showPendingAlert until dismissAlerts clears it.
	 */
	private boolean alertShowing;
	boolean pendingAlert;
	private AlertDialogView alertDialog; // alert view
	private AlertDialogView exitAlertDialog;

	private String messageId;
	private String updateId;
	private String promoteId;

	/**
	 * SDK range for the custom rate dialog. Both default to 0, which no device SDK level
	 * satisfies, so the custom dialog stays off until the config sets them.
	 */
	private int minSupportedVersion;
	private int maxSupportedVersion;
	boolean canShowExitRateAlert;
	boolean exitAlertEnabled;
	/**
	 * Read by AnimatedAlertDialog's back key handling to turn the rate alert off permanently.
	 */
	boolean neverShowOnBack;

	private final String clickedEventKey = "alert.ratebutton.clicked.Engagement.ID";
	
	/**
	 * Static so other classes can see which alert is on screen. It is set by setAlertDialog and by
	 * the custom rate branch.
	 */
	public static AlertType currentType;
	private AnimatedAlertDialog rateDialog;

	/**
	 * get the singleton of the alert manager
	 */
	public static synchronized AlertManager getInstance()
	{
		if (null == instance)
		{
			instance = new AlertManager();
		}
		return instance;
	}

	/**
	 * Example: with Title mapped to {en: Rate us, de: Bewerte uns}, a German-language device gets
	 * the de entry, a French one falls back to en, and a map with neither yields null. A missing
	 * key, or a value that is neither String nor Map, also yields null.
	 */
	public static String getLocalizedValue(Map dic, String key)
	{
		if (false == dic.containsKey(key))
		{
			return null;
		}

		Object value = dic.get(key);
		if (value instanceof String) return (String) value;

		if (value instanceof Map)
		{
			Map dict = (Map) value;

			// getLanguage gives the language code only, such as de, so regional variants are not
			// told apart.
			String defaultKey = Locale.getDefault().getLanguage();
			if (dict.containsKey(defaultKey))
			{
				return (String) dict.get(defaultKey);
			}
			else if (dict.containsKey("en"))
			{
				return (String) dict.get("en");
			}
			else
			{
				return null;
			}
		}

		return null;
	}

	/**
	 * Picks the first Regional entry whose Regions list contains the device's country code, for
	 * example US. Entries that are not maps or lack Regions are skipped, and when none matches,
	 * the Default map is returned. Returns null if there is no Conditions map.
	 */
	public static Map getRegionalConditions(Map conf)
	{
		String currentLocale = Locale.getDefault().getCountry();
		Map conditions = ConfigReader.getMap(conf, "Conditions");

		if (null == conditions)
		{
			return null;
		}

		Map cndtn = null;
		List regionals = ConfigReader.getList(conditions, "Regional");
		if (null != regionals)
		{
			for (int i = 0; i < regionals.size(); ++i)
			{
				Object cond = regionals.get(i);
				if (cond instanceof Map)
				{
					cndtn = (Map) cond;
					List regions = ConfigReader.getList(cndtn, "Regions");
					if (null != regions && regions.contains(currentLocale))
					{
						break;
					}
					else
					{
						// Cleared so that a non-matching last entry is not left as the result
						// after the loop.
						cndtn = null;
					}
				}
			}
		}

		if (null == cndtn)
		{
			cndtn = ConfigReader.getMap(conditions, "Default");
		}

		return cndtn;
	}

	private void loadPlist(String file, String path)
	{
		this.plistPath = path;
		// The loader reports back through onPlistLoaded or onPlistLoadFailed on this object.
		// plistPath must be set first because both callbacks parse it.
		new PlistLoader(this.plistPath, file, this);
	}

	private void applyConfig(Map data)
	{
		// Absent keys give 0 or false, which turns off the custom rate dialog and the back-button
		// opt out.
		maxSupportedVersion = ConfigReader.getInt(data, 0, new String[] { "CustomUISupportedMaxVersion" });
		minSupportedVersion = ConfigReader.getInt(data, 0, new String[] { "CustomUISupportedMinVersion" });
		neverShowOnBack = ConfigReader.getBoolean(data, false, new String[] { "NeverShowWhenClickBackButton" });
		// Every alert manager receives the same merged map.
		MessageAlertManager.getInstance().updateAlerts(data);
		LaunchAlertManager.getInstance().loadConfig(data);
		RateAlertManager2.getInstance().loadConfig(data);
		PromoteAlertManager.getInstance().updateConfig(data);
		RateAlertManager.getInstance().updateConfig(data);
	}

	/**
	 * Drops the listener and the showing flags before a new load. exitAlertDialog, rateDialog and
	 * neverShowOnBack are not touched.
	 */
	private void reset()
	{
		maxSupportedVersion = 0;
		minSupportedVersion = 0;
		listener = null;
		alertShowing = false;
		pendingAlert = false;
		alertDialog = null;
		plistPath = null;
		canShowExitRateAlert = false;
		exitAlertEnabled = false;
	}

	private AlertManager() // singleton of the class
	{
		// prevent instantiation
	}

	public void setAlertVersion(int version)
	{
		alertVersion = version;
	}

	public void setListener(AlertListener al)
	{
		listener = al;
	}

	public void setAlertDialog(AlertDialogView dialog, AlertType type)
	{
		// set the type of current displaying alert type.
		currentType = type;

		// Exit alerts are tracked apart from the main dialog, so they never set alertShowing and
		// do not block showPendingAlert.
		if (AlertType.HSExitAlert == type)
		{
			exitAlertDialog = dialog;
			if (null != exitAlertDialog)
			{
				exitAlertEnabled = true;
			}
		}
		else
		{
			alertDialog = dialog;
			if (null != alertDialog)
			{
				alertShowing = true;
			}
		}
	}

	@Override
	public void onPlistLoaded(PlistLoader plistLoader)
	{

		Logger.debug("iHSAlertLibrary", "plistLoaderFinished entrance........");
		// Without data the method returns quietly, so the listener gets neither callback.
		if (plistLoader == null || plistLoader.getData() == null)
		{
			return;
		}

		Logger.debug("iHSAlertLibrary", "Plist Loader Finished");
		try
		{
			// Restricted users read the DataRestrictedUser section, which is passed to
			// ConfigReader.update together with the normal data section; the base map is used from
			// then on.
			String key = RemoteConfigManager.getInstance().isRestrictedUser() ? "DataRestrictedUser" : ConfigKeys.dataKey;

			HashMap data = (HashMap) plistLoader.getData().get(key);
			if (RemoteConfigManager.getInstance().isRestrictedUser())
			{
				// if is restricted user, should merge base value.
				HashMap baseData = (HashMap) plistLoader.getData().get(ConfigKeys.dataKey);
				ConfigReader.update(baseData, data);
				data = baseData;
			}

			// merge local config data
			HashMap defaultData = (HashMap) PlistParser.parse(plistPath).get(key);
			// The local plist at plistPath goes through the same key choice and base layering, so
			// both sides have the same shape before merging.
			if (RemoteConfigManager.getInstance().isRestrictedUser())
			{
				// add base value
				HashMap defaultBase = (HashMap) PlistParser.parse(plistPath).get(ConfigKeys.dataKey);
				ConfigReader.update(defaultBase, defaultData);
				defaultData = defaultBase;
			}

			// merge the loaded values into the local config
			ConfigReader.update(defaultData, data);

			// Applied before notifying the listener, so the managers already hold the new config
			// when onAlertLoaded runs.
			applyConfig(defaultData);

			if (null != listener)
			{
				listener.onAlertLoaded(this);
			}
		}
		catch (Exception e)
		{
			// Any failure during the merge is only logged, and the listener is not told.
			Logger.error(e.getLocalizedMessage());
		}
	}

	@Override
	public void onPlistLoadFailed(PlistLoader plistLoader, Exception e)
	{

		try
		{
			Logger.debug("iHSAlertLibrary", "plistLoaderFailed entrance........");
			String key = RemoteConfigManager.getInstance().isRestrictedUser() ? "DataRestrictedUser" : ConfigKeys.dataKey;
			// On a failed download only the local plist is used, with the same restricted-user
			// layering.
			HashMap data = (HashMap) PlistParser.parse(plistPath).get(key);
			if (RemoteConfigManager.getInstance().isRestrictedUser())
			{
				HashMap baseData = (HashMap) PlistParser.parse(plistPath).get(ConfigKeys.dataKey);
				ConfigReader.update(baseData, data);
				data = baseData;
			}
			applyConfig(data);

			if (null != listener)
			{
				// The listener still receives the original load exception, after the local config
				// has been applied.
				listener.onAlertLoadFailed(this, e);
			}
		}
		catch (Exception e1)
		{
			Logger.error(e1.getLocalizedMessage());
		}
	}

	public void initAndLoad(String file, String plistPath, AlertListener listener)
	{
		// reset runs first so flags from an earlier load do not carry over.
		this.reset();
		this.setListener(listener);
		this.loadPlist(file, plistPath);
	}

	public int getAlertVersion()
	{
		return this.alertVersion;
	}

	/**
	 * the main entrance for alert. get the top pending alerts and show it now.
	 * please make sure you have already load the alert config file first.
	 */
	public void showPendingAlert()
	{
		try
		{
			// Skips everything while this manager or the session already shows an alert.
			if (alertShowing || SessionState.alertShown)
			{
				Logger.debug("iHSAlertLibrary", "alertview shown is " + alertShowing + ", session show alert is " + SessionState.alertShown);
				return;
			}

			// first check message alerts.
			if (null != MessageAlertManager.getInstance().showTopAlert())
			{
				Logger.debug("show message alert now.");
				return;
			}

			// check launch alert.
			if (null != LaunchAlertManager.getInstance().createAlert())
			{
				Logger.debug("show update alert now.");
				return;
			}

			// check show promote alert.
			if (null != PromoteAlertManager.getInstance().showPromoteAlert())
			{
				Logger.debug("show promote alert now.");
				return;
			}

			/*
			 * check whether the user may see the rate alert.
			 */
			if (listener.canShowRateAlert())
			{
				Logger.debug("user allowed to show rate alert.");
				// Example: with min 21 and max 30, a device on SDK 28 gets the custom dialog, and
				// one on SDK 19 falls through to RateAlertManager2.createAlert.
				if (Build.VERSION.SDK_INT >= minSupportedVersion && Build.VERSION.SDK_INT <= maxSupportedVersion)
				{
					// mark the current alert as the custom rate alert.
					currentType = AlertType.HSCustomRateAlert;

					// Set directly here, marking an alert as showing for later calls.
					alertShowing = true;
					rateDialog = RateAlertManager2.getInstance().showDialog();
					Logger.debug("show custom rate alert now");
					return;
				}

				// get rate alert config.
				if (null != RateAlertManager2.getInstance().createAlert())
				{
					// show it.
					Logger.debug("show rate alert now");
					return;
				}
			}

			// Reached only when no alert was shown above. AnimatedAlertDialog's back key can later
			// clear this flag.
			if (RateAlertManager.getInstance().shouldShow())
			{
				Logger.debug("can show exit rate alert.");
				canShowExitRateAlert = true;
			}

		}
		catch (Exception e)
		{
			// Errors, including a listener that was never set, are logged and nothing is shown.
			Logger.error(e.getLocalizedMessage());
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Keeps the singleton from being copied.
		throw new CloneNotSupportedException();
	}

	public void disableRateAlertForever()
	{
		// Stored in preferences, so the choice outlives the process.
		Prefs.putBoolean("HSRateAlertNoPopUpForever", true);
	}

	/**
	 * dismiss the alert view, and reset relative vars.
	 */
	public void dismissAlerts()
	{
		if (null != alertDialog)
		{
			try
			{
				alertDialog.dismiss();
				alertDialog = null;
				alertShowing = false;
				// Zeroing the SDK range turns the custom rate dialog off until the config is
				// applied again.
				maxSupportedVersion = 0;
				minSupportedVersion = 0;

				PromoteAlertManager.getInstance().clearAlerts();
				RateAlertManager2.getInstance().reset();
				LaunchAlertManager.getInstance().reset();
				MessageAlertManager.getInstance().clearAlerts();
			}
			catch (Exception e)
			{
				Logger.error(e.getLocalizedMessage());
			}
		}

		// if we are showing customized rate dialog, we should also dismiss it.
		if (null != rateDialog)
		{
			try
			{
				// Handled apart from alertDialog because the custom rate dialog is tracked only in
				// rateDialog.
				rateDialog.dismiss();
				rateDialog = null;
			}
			catch (Exception e)
			{
				Logger.error(e.getLocalizedMessage());
			}
		}
	}

	public String getMessageId()
	{
		return messageId;
	}

	public String getUpdateId()
	{
		return updateId;
	}

	public String getPromoteId()
	{
		return promoteId;
	}

	public boolean isAlertShowing()
	{
		// Also true when another part of the session has already shown an alert.
		return alertShowing || SessionState.alertShown;
	}

	public String getRateButtonClickedId()
	{
		// Example: for package com.example.app this returns
		// com.example.app.alert.ratebutton.clicked.Engagement.ID.
		return new StringBuffer().append(AppContext.context.getPackageName()).append(".").append(clickedEventKey).toString();
	}
}
