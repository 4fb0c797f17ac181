/*
 * Runnable started by CreditDialogController.resetTimers. It zeroes both show counters, the four
 * saved alarm times and the in-app timestamp, so show limits start over and restoreAlarms and
 * onSessionStart find nothing pending.
 */
package com.tormerio.virtualcurrency.freecredit;

import android.content.Context;
import android.content.SharedPreferences;

class ResetTimerCountsTask implements Runnable {
	private final Context context;

	ResetTimerCountsTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		mSharedPreferences.edit().putInt("inAppTimerShowedCount", 0).commit();
		mSharedPreferences.edit().putInt("outAppTimerShowedCount", 0).commit();
		CreditDialogController.clearClickIntervals(context);
		mSharedPreferences.edit().putLong("timestamp_in_app_timer", 0).commit();
	}
}
