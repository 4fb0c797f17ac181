/*
 * Handles one alert button. It reports the click with the page's paying type, the configured
 * maximum dollar amount and the stored alert show count, arms the reminders again, and then closes
 * the dialog and the page.
 */
package com.zalrano.lion;

import android.content.DialogInterface;

import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.virtualcurrency.freecredit.CreditDialogController;
import com.tormerio.virtualcurrency.freecredit.FreeDollarAnalytics;

/**
 * The "later" answer of the out-of-app alert: logs it, arms the reminders again and closes the
 * page.
 */
class CreditRewardClickListener implements DialogInterface.OnClickListener {
	final EarnCreditPageActivity page;

	CreditRewardClickListener(EarnCreditPageActivity page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The show count is read from the private preferences file named after the package, and it
		// reads as 0 until a value is stored.
		int showTimes = page.getSharedPreferences(page.getPackageName(), 0).getInt("pageOutAppShowTimes", 0);
		int amount = RemoteConfigManager.getDefault().getInt(0, "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly", "MaximumDollar");
		FreeDollarAnalytics.logOutOfAppAlertLaterClicked(page.payingType, amount, showTimes);
		CreditDialogController.scheduleNoClickAlarms(page, true);
		dialog.dismiss();
		page.finish();
	}
}
