/*
 * Runnable that stores the current time under timestamp_in_app_timer; onSessionStart only checks
 * that the value is above 0 and then clears it.
 */
package com.tormerio.virtualcurrency.freecredit;

import android.content.Context;

class SaveInAppTimestampTask implements Runnable {
	private final Context context;

	SaveInAppTimestampTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		context.getSharedPreferences(context.getPackageName(), 0).edit().putLong("timestamp_in_app_timer", System.currentTimeMillis()).commit();
	}
}
