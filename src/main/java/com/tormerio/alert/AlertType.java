package com.tormerio.alert;

/**
 *  Type of alerts supported.
 */
public enum AlertType
{
	HSRateAlert,
	HSUpdateAlert,
	HSFirstLauncherAlert,
	HSMessageAlert,
	HSPromoteAlert,
	/**
	 * Stored apart from other alerts in setAlertDialog and never marks an alert as showing.
	 */
	HSExitAlert,
	HSCustomRateAlert;
}
