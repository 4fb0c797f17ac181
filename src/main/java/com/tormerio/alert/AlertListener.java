package com.tormerio.alert;

/**
 * Alert listener to handle the alert plist load.
 *
 */
public interface AlertListener
{
	void onAlertLoaded(AlertManager alertmanager);
	
	void onAlertLoadFailed(AlertManager alertmanager, Exception exception);
	
	/**
	 * Checked only after message, launch and promote alerts were not shown.
	 */
	boolean canShowRateAlert();
	
}
