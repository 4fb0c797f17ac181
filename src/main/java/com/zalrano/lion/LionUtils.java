package com.zalrano.lion;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.hitalkphone.hitalk.R;
import com.tormerio.remote.config.RemoteConfigManager;
import com.zalrano.lion.call.CallActivity;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.HistoryItem;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.api.PhoneEngine;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers shared by the screens: localized remote-config texts, the sticker folder, the
 * message summary of a thread and the return to a running call.
 */
public class LionUtils {
	/** Remote-config section holding the free-dollar page and alert texts, one map per key. */
	private static final String[] FREE_DOLLAR_TEXTS = { "Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly", "Texts" };

	/**
	 * Reads a text from the remote config. A value may be a plain string or a map from language
	 * code to string; the device language wins, then "en". A single key is looked up among the
	 * free-dollar texts. Missing texts give null.
	 */
	public static String getLocalizedString(String... path) {
		if (path.length == 1) {
			String[] fullPath = new String[FREE_DOLLAR_TEXTS.length + 1];
			System.arraycopy(FREE_DOLLAR_TEXTS, 0, fullPath, 0, FREE_DOLLAR_TEXTS.length);
			fullPath[FREE_DOLLAR_TEXTS.length] = path[0];
			path = fullPath;
		}
		Map texts = RemoteConfigManager.getDefault().getMap(path);
		if (texts == null) {
			return RemoteConfigManager.getDefault().getText(path);
		}
		Object text = texts.get(Locale.getDefault().getLanguage());
		if (text == null) {
			text = texts.get("en");
		}
		return text == null ? null : text.toString();
	}

	public static String getFreeDollarText(String key) {
		return getLocalizedString(key);
	}

	/**
	 * Folder the shipped stickers are copied to, ending with a separator: the sticker group's own
	 * folder (format version 1), where its provider reads the unpacked pack.
	 */
	public static String getStickerDirectory(Context context) {
		return com.tormerio.emoticon.EmoticonUtils.getEmoticonDir(context).getAbsolutePath() + "/Sticker/v1/";
	}

	/**
	 * The line a thread shows for its last message: the text itself, or a label for media.
	 */
	public static String getMessageBody(HistoryItem item, Context context) {
		if (MessageType.TEXT == item.messageType) {
			return item.number == null ? "" : item.number;
		} else if (MessageType.IMAGE == item.messageType) {
			return context.getString(R.string.message_body_image);
		} else if (MessageType.AUDIO == item.messageType) {
			return context.getString(R.string.message_body_audio);
		} else if (MessageType.STICKER == item.messageType) {
			return context.getString(R.string.message_body_sticker);
		}
		return context.getString(R.string.message_body_unknown);
	}

	/**
	 * Text shown for a message the chat cannot display.
	 */
	public static String getDefaultMessageText() {
		return HiTalkApplication.getInstance().getString(R.string.message_body_unknown);
	}

	/**
	 * Brings the call screen back when a call is in progress, e.g. when the user returns to the
	 * app from the launcher during a call.
	 */
	public static void startCallIfActive(Activity activity) {
		CallSession call = PhoneEngine.getInstance().getCallManager().getCurrentSession();
		if (call != null && call.getState().isActive()) {
			activity.startActivity(new Intent(activity, CallActivity.class));
		}
	}

	/**
	 * True while one of this app's processes is the foreground process.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(context.getApplicationInfo().processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether two times in milliseconds fall in the same calendar month of the same year.
	 */
	public static boolean isSameMonth(long first, long second) {
		Calendar firstCalendar = Calendar.getInstance();
		firstCalendar.setTimeInMillis(first);
		Calendar secondCalendar = Calendar.getInstance();
		secondCalendar.setTimeInMillis(second);
		return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
				&& firstCalendar.get(Calendar.MONTH) == secondCalendar.get(Calendar.MONTH);
	}
}
