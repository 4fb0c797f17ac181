/*
 * Runnable that writes the is_earn_dialog1_shown flag read by
 * CreditDialogController.isEarnDialogShown; setEarnDialogShown runs it on a new thread.
 */
package com.tormerio.virtualcurrency.freecredit;

import android.content.Context;

class SaveDialogShownTask implements Runnable {
	private final Context context;
	private final boolean shown;

	SaveDialogShownTask(Context context, boolean shown) {
		this.context = context;
		this.shown = shown;
	}

	@Override
	public void run() {
		context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean("is_earn_dialog1_shown", shown).commit();
	}
}
