package com.zalrano.lion.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.tormerio.util.AppContext;
import com.zalrano.lion.call.CallActivity;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.util.PendingDataCache;

/**
 * Starts calls and hands invitations to SMS and email, for every screen that offers them. The
 * kCallFromWhere values name the screen a call was started from, for the call analytics.
 */
public class CallLauncher {
	public static final String kCallFromWhere_Keypad = "Keypad";
	public static final String kCallFromWhere_CallLog = "CallLog";
	public static final String kCallFromWhere_ContactInfo = "ContactInfo";
	public static final String kCallFromWhere_CallTerminateAlert = "CallTerminateAlert";
	public static final String kCallFromWhere_Chat = "Chat";
	public static final String kCallFromWhere_TestCall = "TestCall";

	/**
	 * Dials number over SIP: a free call to an app user when isFree, else a paid call to the
	 * number. The call screen opens with the contact; dismissListener, when given, is told once
	 * the new call is placed (the caller closes its own screen then). While SIP is not signed in,
	 * or another call is running, an alert says so instead and dismissListener runs when it
	 * closes.
	 */
	public static void startCall(Context context, String number, IContactBase contact, boolean isFree, String from,
			DialogInterface.OnDismissListener dismissListener) {
		Logger2.debug("startCall(), number = " + number + ", isFree = " + isFree + ", from = " + from);
		if (TextUtils.isEmpty(number)) {
			return;
		}
		CallType callType = isFree ? CallType.SIP_TO_SIP : CallType.SIP_TO_NUMBER;
		CallSession call = null;
		if (PresenceStatus.ONLINE == PhoneEngine.getInstance().getCallManager().getPresence(PhoneType.SIP_PHONE)) {
			call = PhoneEngine.getInstance().getCallManager().createSession(callType, getLocalNumber(), number);
		}
		if (call == null) {
			if (context instanceof Activity && !((Activity) context).isFinishing()) {
				AlertDialog dialog = new AlertDialog.Builder(context).setMessage(R.string.still_connecting_message)
						.setNegativeButton(R.string.ok, null).create();
				dialog.setOnDismissListener(dismissListener);
				dialog.show();
			} else if (dismissListener != null) {
				dismissListener.onDismiss(null);
			}
			return;
		}
		PendingDataCache pending = new PendingDataCache();
		pending.put(isFree ? "LionCall_Start" : "PayCall_Start", "From", from);
		pending.flush();
		Intent intent = new Intent(context, CallActivity.class);
		if (contact != null) {
			intent.putExtra("contact", contact);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (dismissListener != null) {
			dismissListener.onDismiss(null);
		}
	}

	/**
	 * The onboarding test call: a free call to the echo number.
	 */
	public static void makeTestCall(Activity activity) {
		startCall(activity, activity.getString(R.string.test_call_number), null, true, kCallFromWhere_TestCall, null);
	}

	private static String getLocalNumber() {
		Account account = PhoneEngine.getInstance().getAccountService().getAccount();
		if (account == null || !account.hasAddress(AddressType.TEL)) {
			return "";
		}
		return ((AccountInfo) account.getAddresses(AddressType.TEL).get(0)).getToken();
	}

	/**
	 * Sends one text message from this device.
	 */
	public static void sendSms(String address, String body) {
		SmsManager.getDefault().sendTextMessage(address, null, body, null, null);
	}

	/**
	 * Opens the email app with the recipients, subject and body filled in.
	 */
	public static void sendEmail(Context context, String[] to, String subject, String body, String[] cc, String[] bcc) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		if (cc != null) {
			intent.putExtra(Intent.EXTRA_CC, cc);
		}
		if (bcc != null) {
			intent.putExtra(Intent.EXTRA_BCC, bcc);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The device can send text messages: it has telephony and a ready SIM.
	 */
	public static boolean canSendSms(Context context) {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			return false;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Some installed app takes mailto: links.
	 */
	public static boolean canSendEmail(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Whether sign-up will send the verification code to the number by SMS. The code can come
	 * back from this device only when its SIM is of the number's country; otherwise the server
	 * sends it.
	 */
	public static boolean checkSmsNeeded(PhoneNumber phoneNumber) {
		Context context = AppContext.context;
		if (!canSendSms(context)) {
			return true;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = telephonyManager.getSimCountryIso();
		String numberRegion = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
		return TextUtils.isEmpty(simCountry) || numberRegion == null || !numberRegion.equalsIgnoreCase(simCountry);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
