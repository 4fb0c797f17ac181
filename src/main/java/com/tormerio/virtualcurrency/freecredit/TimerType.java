/*
 * IN_APP values select the in-app show counter and limit; OUT_APP values select the out-of-app
 * ones.
 */
package com.tormerio.virtualcurrency.freecredit;

public enum TimerType {
	UNKNOWN, NO_TIMER_IN_APP, NO_TIMER_OUT_APP, YES_TIMER_IN_APP, YES_TIMER_OUT_APP
}
