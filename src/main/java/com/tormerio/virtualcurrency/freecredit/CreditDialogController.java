/*
 * Decides whether to show the free-credit prompt and schedules the reminder alarms that follow it.
 * tryShowDialog checks the show limits, remote config, restricted-user status and a first-login
 * flag. showDialogIfNeeded then either posts a notification or, after a 2-second delay on the
 * manager's handler, opens EarnCreditPageActivity, and bumps a per-placement show count. The
 * schedule methods read hours per paying type from RemoteConfigManager, raise them to at least 6,
 * set RTC_WAKEUP broadcasts and save each fire time in the package-named SharedPreferences so
 * CreditDialogManager can restore them. The static preference helpers write on new threads.
 */
package com.tormerio.virtualcurrency.freecredit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.tormerio.apps.framework.sub.AlertController;
import com.tormerio.log.Logger2;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.virtualcurrency.api.PayingUserType;
import com.zalrano.lion.EarnCreditPageActivity;
import com.zalrano.lion.LionUtils;
import com.zalrano.lion.NotificationHelper;
import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;
import com.belrino.tiger.api.PhoneEngine;

public class CreditDialogController {

	Context context;
	/**
	 * Null means the prompt is sent only as a notification, and FROM_EARN_FIRST_PAGE skips the
	 * show-limit check.
	 */
	private CreditsSource fromPage;
	/**
	 * Chooses which show counter and limit apply; it is null for first-page prompts.
	 */
	private TimerType timerType;

	public CreditDialogController(Context context, CreditsSource fromPage, TimerType timerType) {
		this.context = context;
		this.fromPage = fromPage;
		this.timerType = timerType;
	}

	public static void resetTimers(Context context) {
		new Thread(new ResetTimerCountsTask(context)).start();
	}

	/**
	 * Sets an in-app and an out-of-app alarm. With shouldCheckIsWithinLimit true, it does nothing
	 * once the out-of-app count has reached its limit, and it reads the second interval from
	 * OutOfAppLaterIntervalHour instead of OutOfAppNoIntervalHour. Each fire time is also saved so
	 * restoreAlarms can see it.
	 */
	public static void scheduleNoClickAlarms(Context context, boolean shouldCheckIsWithinLimit) {
		if (isFreeDollarEnabled()) {
			if (!shouldCheckIsWithinLimit || isWithinShowLimit(context, TimerType.NO_TIMER_OUT_APP)) {
				SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
				// Remote config values are looked up under the stored paying type, which defaults
				// to NonePayingUser when none is stored.
				String payingType = mSharedPreferences.getString("sharepref_userpayingtype", PayingUserType.NonePayingUser.toString());
				AlarmManager AlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				long currentTime = System.currentTimeMillis();
				long intervalTime = currentTime;

				float intervalHour = RemoteConfigManager.getDefault().getFloat(0, new String[] { "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly",
						payingType, "InAppPageNoIntervalHour" });
				// Values under 6, including the 0 default for a missing key, become 6; for example
				// 4.5 becomes 6, which adds 6 * 3,600,000 = 21,600,000 ms.
				intervalHour = intervalHour < 6 ? 6 : intervalHour; // minimum interval time is 6 hours
				intervalTime = intervalTime + (int) (intervalHour * (3600 * 1000));

				// FLAG_CANCEL_CURRENT with the same action and request code 0 means the alarm for
				// this action is replaced rather than duplicated; cancelAlarms builds the same
				// intent to match it.
				PendingIntent intervalClickNoInApp = PendingIntent.getBroadcast(context, 0, new Intent(
						"com.zalrano.lion.FreeEarnDialog.clickno.inapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// commit writes synchronously, so the saved time is stored before the alarm is
				// set.
				mSharedPreferences.edit().putLong("clickNoInAppInterval", intervalTime).commit();
				AlarmManager.set(AlarmManager.RTC_WAKEUP, intervalTime, intervalClickNoInApp);
				Logger2.log("定时器启动，intervalClickNoInApp = " + DateFormat.format("EEEE, MMMM dd, yyyy h:mmaa", intervalTime));

				// Reset to the same start time so both alarms count from one moment.
				intervalTime = currentTime;
				intervalHour = RemoteConfigManager.getDefault().getFloat(0, new String[] { "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly",
						payingType, shouldCheckIsWithinLimit ? "OutOfAppLaterIntervalHour" : "OutOfAppNoIntervalHour" });

				intervalHour = intervalHour < 6 ? 6 : intervalHour;
				intervalTime += (int) (intervalHour * (3600 * 1000));
				PendingIntent intervalClickNoOutApp = PendingIntent.getBroadcast(context, 0, new Intent(
						"com.zalrano.lion.FreeEarnDialog.clickno.outapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				mSharedPreferences.edit().putLong("clickNoOutAppInterval", intervalTime).commit();
				AlarmManager.set(AlarmManager.RTC_WAKEUP, intervalTime, intervalClickNoOutApp);

				Logger2.log("定时器启动，intervalClickNoInApp = ,intervalClickNoOutApp =" + DateFormat.format("EEEE, MMMM dd, yyyy h:mmaa", intervalTime));

				FreeDollarAnalytics.logReminderSet(payingType);
			}
		}
	}

	/**
	 * In-app timer types compare inAppTimerShowedCount with InAppPageMaxTimes, and out-of-app
	 * types compare outAppTimerShowedCount with OutOfAppMaxTimes, both under the stored paying
	 * type. A missing limit reads as 0 and gives false. Example: a limit of 3 with 2 shows gives
	 * true; with 3 shows it gives false.
	 */
	private static boolean isWithinShowLimit(Context context, TimerType timerType) {
		String maxTimesKeyString = null;
		String countKey = null;
		if (timerType == TimerType.NO_TIMER_IN_APP || timerType == TimerType.YES_TIMER_IN_APP) {
			maxTimesKeyString = "InAppPageMaxTimes";
			countKey = "inAppTimerShowedCount";
		} else if (timerType == TimerType.NO_TIMER_OUT_APP || timerType == TimerType.YES_TIMER_OUT_APP) {
			maxTimesKeyString = "OutOfAppMaxTimes";
			countKey = "outAppTimerShowedCount";
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		String payingType = sharedPreferences.getString("sharepref_userpayingtype", PayingUserType.NonePayingUser.toString());
		int maxTimes = RemoteConfigManager.getDefault().getInt(0, new String[] { "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly", payingType,
				maxTimesKeyString });
		int showCount = sharedPreferences.getInt(countKey, 0);
		if (maxTimes > 0 && maxTimes - showCount > 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * The write happens on a new thread, so isEarnDialogShown may still return the old value right
	 * after this call.
	 */
	public static void setEarnDialogShown(Context context, boolean shown) {
		new Thread(new SaveDialogShownTask(context, shown)).start();
	}

	public static boolean isEarnDialogShown(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		return mSharedPreferences.getBoolean("is_earn_dialog1_shown", false);
	}

	/**
	 * Uses the same scheme as scheduleNoClickAlarms for the accepted case, but with no show-limit
	 * check. It reads InAppPageYesIntervalHour and OutOfAppYesIntervalHour and saves the times
	 * under the clickYes keys.
	 */
	public static void scheduleYesClickAlarms(Context context) {
		if (isFreeDollarEnabled()) {
			SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
			String payingType = mSharedPreferences.getString("sharepref_userpayingtype", PayingUserType.NonePayingUser.toString());
			AlarmManager AlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			long currentTime = System.currentTimeMillis();
			long intervalTime = currentTime;
			PendingIntent intervalClickYesInApp = PendingIntent.getBroadcast(context, 0, new Intent(
					"com.zalrano.lion.FreeEarnDialog.clickyes.inapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			float intervalHour = RemoteConfigManager.getDefault().getFloat(0, new String[] { "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly",
					payingType, "InAppPageYesIntervalHour" });
			intervalHour = intervalHour < 6 ? 6 : intervalHour;
			intervalTime = intervalTime + (int) (intervalHour * (3600 * 1000));
			AlarmManager.set(AlarmManager.RTC_WAKEUP, intervalTime, intervalClickYesInApp);

			mSharedPreferences.edit().putLong("clickYesInAppInterval", intervalTime).commit();
			Logger2.log("定时器启动，intervalClickNoInApp = " + DateFormat.format("EEEE, MMMM dd, yyyy h:mmaa", intervalTime));

			intervalTime = currentTime;
			PendingIntent intervalClickYesOutApp = PendingIntent.getBroadcast(context, 0, new Intent(
					"com.zalrano.lion.FreeEarnDialog.clickyes.outapp").setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			intervalHour = RemoteConfigManager.getDefault().getFloat(0, new String[] { "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly",
					payingType, "OutOfAppYesIntervalHour" });

			intervalHour = intervalHour < 6 ? 6 : intervalHour;
			intervalTime += (int) (intervalHour * (3600 * 1000));
			AlarmManager.set(AlarmManager.RTC_WAKEUP, intervalTime, intervalClickYesOutApp);

			mSharedPreferences.edit().putLong("clickYesOutAppInterval", intervalTime).commit();
			Logger2.log("定时器启动，intervalClickNoInApp = ,intervalClickNoOutApp =" + DateFormat.format("EEEE, MMMM dd, yyyy h:mmaa", intervalTime));

			FreeDollarAnalytics.logReminderSet(payingType);
		}
	}

	/**
	 * The FreeDollarMonthly section must exist and its EnableFreeDollarMonthly flag must be true;
	 * a missing flag counts as false.
	 */
	private static boolean isFreeDollarEnabled() {
		if (!RemoteConfigManager.getDefault()
				.containsKey(new String[] { "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly" })) {
			Logger2.log("FreeDollarMonthly 25$ is not configured.");
			return false;
		}

		if (!RemoteConfigManager.getDefault().getBoolean(false,
				new String[] { "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly", "EnableFreeDollarMonthly" })) {
			Logger2.log("EnableFreeDollarMonthly unavailable.");
			return false;
		}

		return true;
	}

	/**
	 * Turns off further alerts through AlertController before showing. First-page prompts mark the
	 * earn dialog as shown and schedule decline alarms without a limit check. Other sources send a
	 * notification when fromPage is null and a delayed page otherwise, increment the show count,
	 * and then either reschedule decline alarms or, once the limit is reached, zero the saved fire
	 * times. When alerts cannot be shown, sources other than the first page only reschedule.
	 */
	private void showDialogIfNeeded() {
		if (AlertController.canShowAlert() && !CreditsActivity.isScreenResumed()) {
			AlertController.setShowAlerts(false);
			if (fromPage == CreditsSource.FROM_EARN_FIRST_PAGE) {
				setEarnDialogShown(context, true);
				Logger2.log(" show notify 01!");
				showDialogDelayed();
				scheduleNoClickAlarms(context, false);
			} else {
				if (fromPage == null) {
					sendNotification();
				} else {
					Logger2.log(" show notify 02!");
					showDialogDelayed();
				}

				// The increment comes before the limit check, so a count that reaches the maximum
				// here stops further reminders.
				Logger2.log(" show notify count = " + incrementShowCount());
				if (shouldShowDialog(context)) {
					scheduleNoClickAlarms(context, false);
				} else {
					clearClickIntervals(context);
				}
			}
		} else {
			if (fromPage != CreditsSource.FROM_EARN_FIRST_PAGE) {
				scheduleNoClickAlarms(context, false);
			}
		}
	}

	public static void saveInAppTimestamp(Context context) {
		new Thread(new SaveInAppTimestampTask(context)).start();
	}

	/**
	 * Only the in-app types use the in-app counter; any other value, including null and UNKNOWN,
	 * increments outAppTimerShowedCount. It returns the new count, so a stored 2 gives 3.
	 */
	private int incrementShowCount() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		String countKey = null;
		if (timerType == TimerType.NO_TIMER_IN_APP || timerType == TimerType.YES_TIMER_IN_APP) {
			countKey = "inAppTimerShowedCount";
		} else {
			countKey = "outAppTimerShowedCount";
		}
		int count = sharedPreferences.getInt(countKey, 0) + 1;
		sharedPreferences.edit().putInt(countKey, count).commit();
		return count;
	}

	/**
	 * Does nothing while the manager reports a dialog showing or when no account is signed in.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
	 */
	final void launchEarnPage() {
		if (!CreditDialogManager.getInstance().isShowing() && PhoneEngine.getInstance().getAccountService().getAccount() != null) {
			sendNotification();
			Intent intent = new Intent(context, EarnCreditPageActivity.class);
			intent.putExtra("fromWhere", fromPage);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		}
	}

	/**
	 * Zeroes only the saved fire times and does not cancel alarms; restoreAlarms then skips them
	 * because it acts only on values above 0.
	 */
	static void clearClickIntervals(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		mSharedPreferences.edit().putLong("clickNoInAppInterval", 0).commit();
		mSharedPreferences.edit().putLong("clickNoOutAppInterval", 0).commit();
		mSharedPreferences.edit().putLong("clickYesInAppInterval", 0).commit();
		mSharedPreferences.edit().putLong("clickYesOutAppInterval", 0).commit();
	}

	/**
	 * Puts the localized NotificationContent text in the offer-wall notification and logs the
	 * event under the stored paying type.
	 */
	private void sendNotification() {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		String payingType = mSharedPreferences.getString("sharepref_userpayingtype", PayingUserType.NonePayingUser.toString());
		String text = LionUtils.getLocalizedString("NotificationContent");
		NotificationHelper.getInstance().updateOfferWallNotification(text);
		FreeDollarAnalytics.logNotificationReceived(payingType);
	}

	private boolean shouldShowDialog(Context context) {
		return isWithinShowLimit(context, timerType);
	}

	/**
	 * Runs ShowDialogTask on the manager's handler after 2000 ms; CreditDialogManager.init must
	 * have run first, or getInstance returns null.
	 */
	private void showDialogDelayed() {
		CreditDialogManager.getInstance().getHandler().postDelayed(new ShowDialogTask(this), 2000);
	}

	/**
	 * Skips the checks in tryShowDialog. CreditDialogHandler calls it when a call that held back
	 * the prompt ends.
	 */
	public void start3() {
		showDialogIfNeeded();
	}

	/**
	 * First-page prompts skip the show-limit check, while all others need isWithinShowLimit for
	 * their timer type. After that, the feature must be enabled, the user must not be restricted
	 * and first_account_created must be true; otherwise only a log line is written.
	 */
	public void tryShowDialog() {
		Logger2.log("fromWhere =" + fromPage + ", timerType=" + timerType);
		if (fromPage == CreditsSource.FROM_EARN_FIRST_PAGE || shouldShowDialog(context)) {
			if (isFreeDollarEnabled()) {
				if (RemoteConfigManager.getDefault().isRestrictedUser()) {
					Logger2.log("当前是受限用户 ");
				} else {
					SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					boolean hasLoggedin = pref.getBoolean("first_account_created", false);
					if (hasLoggedin) {
						showDialogIfNeeded();
					}
				}
			}
		} else {
			Logger2.log(timerType + " 达到最大次数 或 最大弹出次数为0.");
		}
	}

}
