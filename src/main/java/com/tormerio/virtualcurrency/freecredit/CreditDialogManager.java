/*
 * Single shared owner of the free-credit prompt state. init creates the instance, registers it as
 * an account listener and re-arms saved reminder alarms. onSessionStart chooses the first-page or
 * in-app follow-up controller, and onAccountResult cancels alarms and resets state when the user
 * signs out or loses the session. During a call, ShowDialogTask parks a controller here through
 * bindController, and CreditDialogHandler runs it when the call goes idle. The showing flag is set
 * by outside callers and read by launchEarnPage.
 */
package com.tormerio.virtualcurrency.freecredit;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zalrano.lion.NotificationHelper;
import com.zalrano.lion.setting.CreditsSource;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsListener;
import com.belrino.tiger.api.SmsType;

import java.util.ArrayList;

public class CreditDialogManager implements SmsListener {

	private static CreditDialogManager instance = null;
	private Context context;
	/**
	 * Controller waiting for a call to end; set by bindController and cleared by
	 * CreditDialogHandler.
	 */
	CreditDialogController creditDialog = null;
	private boolean showing;

	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * first calls init; delayed show tasks also run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new CreditDialogHandler(this);

	private CreditDialogManager() {
		Logger2.log("CreditDialogMgr()");
	}

	private CreditDialogManager(Context context) {
		this.context = context;
		creditDialog = null;
		showing = false;
		Logger2.log("CreditDialogMgr");
	}

	/**
	 * Returns null until init has been called.
	 */
	public static CreditDialogManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the instance and later contexts are ignored, but the listener
	 * registration and alarm restore run on every call.
	 */
	public static CreditDialogManager init(Context context) {
		if (instance == null) {
			instance = new CreditDialogManager(context);
		}
		
		PhoneEngine.getInstance().getAccountService().addSmsListener(instance);
		restoreAlarms(context);
		return instance;
	}

	// Re-registers the reminder alarms whose times were saved in preferences.
	private static void restoreAlarms(Context context) {
		AlarmManager AlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		// For each saved fire time above 0, a future time reruns the full schedule method, which
		// computes fresh times from now, and a past time sets the alarm at that saved time
		// directly.
		long intervalClickNoInApp = mSharedPreferences.getLong("clickNoInAppInterval", 0);
		if (intervalClickNoInApp > 0) {
			// scheduleNoClickAlarms resets both the in-app and the out-of-app no-click alarms, not
			// just this one.
			if (intervalClickNoInApp > System.currentTimeMillis()) {
				CreditDialogController.scheduleNoClickAlarms(context, false);
			} else {
				PendingIntent intervalClickNoInAppIntent = PendingIntent.getBroadcast(context, 0, new Intent(
						"com.zalrano.lion.FreeEarnDialog.clickno.inapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// A time already in the past is passed to AlarmManager unchanged; the platform
				// delivers an alarm whose time has passed right away.
				AlarmManager.set(AlarmManager.RTC_WAKEUP, intervalClickNoInApp, intervalClickNoInAppIntent);
			}
		}

		long intervalClickYesInApp = mSharedPreferences.getLong("clickYesInAppInterval", 0);
		if (intervalClickYesInApp > 0) {
			if (intervalClickYesInApp > System.currentTimeMillis()) {
				CreditDialogController.scheduleYesClickAlarms(context);
			} else {
				PendingIntent intervalClickYesInAppIntent = PendingIntent.getBroadcast(context, 0, new Intent(
						"com.zalrano.lion.FreeEarnDialog.clickyes.inapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager.set(AlarmManager.RTC_WAKEUP, intervalClickYesInApp, intervalClickYesInAppIntent);
			}
		}

		long intervalClickNoOutApp = mSharedPreferences.getLong("clickNoOutAppInterval", 0);
		if (intervalClickNoOutApp > 0) {
			if (intervalClickNoOutApp > System.currentTimeMillis()) {
				CreditDialogController.scheduleNoClickAlarms(context, false);
			} else {
				PendingIntent intervalClickNoOutAppIntent = PendingIntent.getBroadcast(context, 0, new Intent(
						"com.zalrano.lion.FreeEarnDialog.clickno.outapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager.set(AlarmManager.RTC_WAKEUP, intervalClickNoOutApp, intervalClickNoOutAppIntent);
			}
		}

		long intervalClickYesOutApp = mSharedPreferences.getLong("clickYesOutAppInterval", 0);
		if (intervalClickYesOutApp > 0) {
			if (intervalClickYesOutApp > System.currentTimeMillis()) {
				CreditDialogController.scheduleYesClickAlarms(context);
			} else {
				PendingIntent intervalClickYesOutAppIntent = PendingIntent.getBroadcast(context, 0, new Intent(
						"com.zalrano.lion.FreeEarnDialog.clickyes.outapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager.set(AlarmManager.RTC_WAKEUP, intervalClickYesOutApp, intervalClickYesOutAppIntent);
			}
		}
	}

	/**
	 * Replaces any earlier pending controller and attaches the handler to the call, so
	 * CreditDialogHandler receives the call's state changes.
	 */
	public void bindController(CreditDialogController controller, CallSession session) {
		this.creditDialog = controller;
		session.attachHandler(handler);
	}

	@Override
	public void onSmsError(SmsType type, SmsError smsError) {
	}

	@Override
	public void onSmsFetched(ArrayList messages, boolean complete) {
	}

	@Override
	public void onSmsSent(SmsType type, String recipient, String text) {
	}

	@Override
	public void onAccountResult(Account account, AccountResult accountResult) {
		Logger2.log("account =" + account + " , AccountUpdateResult =" + accountResult);
		// A logout, an invalid session, an unbind or the lack of a current account cancels all
		// four alarms, zeroes counts and times, clears the first-prompt flag so the next session
		// shows it again, and removes the notification.
		if (accountResult == AccountResult.LOGOUT_SUCCESS || AccountResult.SESSION_INVALID == accountResult || accountResult == AccountResult.UNBIND_SUCCESS
				|| PhoneEngine.getInstance().getAccountService().getAccount() == null) {
			getInstance().cancelAlarms();
			CreditDialogController.setEarnDialogShown(context, false);
			NotificationHelper.getInstance().cancelOfferWallNotification();
		}
	}

	public void setShowing(boolean show) {
		this.showing = show;
	}

	Handler getHandler() {
		return handler;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Rebuilds PendingIntents with the same action, package and request code 0 as the schedule
	 * methods so that AlarmManager.cancel matches them. It then resets counts and saved times on a
	 * background thread.
	 */
	public void cancelAlarms() {
		PendingIntent intervalClickNoInAppIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.zalrano.lion.FreeEarnDialog.clickno.inapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		PendingIntent intervalClickNoOutAppIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.zalrano.lion.FreeEarnDialog.clickno.outapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		PendingIntent intervalClickYesInAppIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.zalrano.lion.FreeEarnDialog.clickyes.inapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		PendingIntent intervalClickYesOutAppIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.zalrano.lion.FreeEarnDialog.clickyes.outapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager AlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		AlarmManager.cancel(intervalClickNoInAppIntent);
		AlarmManager.cancel(intervalClickNoOutAppIntent);
		AlarmManager.cancel(intervalClickYesInAppIntent);
		AlarmManager.cancel(intervalClickYesOutAppIntent);

		CreditDialogController.resetTimers(context);
	}

	public void scheduleYesAlarms() {
		CreditDialogController.scheduleYesClickAlarms(context);
	}

	/**
	 * Without an account, nothing happens. The first session after the flag is cleared runs the
	 * first-page prompt with no timer type. Later sessions run the in-app follow-up only if
	 * saveInAppTimestamp stored a time.
	 */
	public void onSessionStart() {
		Logger2.log("onEvent  session start");
		if (PhoneEngine.getInstance().getAccountService().getAccount() == null) {
			Logger2.log("当前没有用户 ");
			return;
		}

		if (!CreditDialogController.isEarnDialogShown(context)) {
			Logger2.log("show notify01");
			CreditDialogController dialog = new CreditDialogController(context, CreditsSource.FROM_EARN_FIRST_PAGE, null);
			dialog.tryShowDialog();
		} else {
			SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
			long timestampInApp = mSharedPreferences.getLong("timestamp_in_app_timer", 0);
			Logger2.log("timestampInApp =" + timestampInApp);
			if (timestampInApp > 0) {
				CreditDialogController dialog = new CreditDialogController(context, CreditsSource.FROM_EARN_SECOND_PAGE_IN_APP, TimerType.NO_TIMER_IN_APP);
				dialog.tryShowDialog();
				// Cleared even when tryShowDialog shows nothing, so a stored timestamp triggers at
				// most one attempt.
				mSharedPreferences.edit().putLong("timestamp_in_app_timer", 0).commit();
			}
		}
	}
}
