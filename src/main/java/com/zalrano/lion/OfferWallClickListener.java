/*
 * Handles the alert's confirming button. It logs the click with the paying type, the configured
 * amount and the show count, and schedules the yes-click reminders. It then starts the credits
 * screen with the same fromWhere extra the page was opened with, and closes both the dialog and
 * the page.
 */
package com.zalrano.lion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.virtualcurrency.freecredit.CreditDialogController;
import com.tormerio.virtualcurrency.freecredit.FreeDollarAnalytics;
import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;

/**
 * The "get" answer of the out-of-app alert: logs it, arms the yes-click reminders and opens the
 * credits screen with the page's source.
 */
class OfferWallClickListener implements DialogInterface.OnClickListener {
	final EarnCreditPageActivity page;
	private final Activity activity;

	OfferWallClickListener(EarnCreditPageActivity page, Activity activity) {
		this.page = page;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Uses the same preference file and key as the later-button listener, so both buttons log
		// the same show count.
		int showTimes = activity.getSharedPreferences(activity.getPackageName(), 0).getInt("pageOutAppShowTimes", 0);
		int amount = RemoteConfigManager.getDefault().getInt(0, "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly", "MaximumDollar");
		FreeDollarAnalytics.logOutOfAppAlertGetClicked(page.payingType, amount, showTimes);
		CreditDialogController.scheduleYesClickAlarms(activity);
		Intent intent = new Intent(activity, CreditsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// The launching intent must carry extras, and fromWhere must hold a CreditsSource or be
		// absent, or this line throws.
		intent.putExtra("fromWhere", (CreditsSource) activity.getIntent().getExtras().get("fromWhere"));
		activity.startActivity(intent);
		dialog.dismiss();
		activity.finish();
	}
}
