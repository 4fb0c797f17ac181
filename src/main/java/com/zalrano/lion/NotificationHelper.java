package com.zalrano.lion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.call.CallActivity;
import com.zalrano.lion.contacts.ContactInfo;
import com.zalrano.lion.message.ChatActivity;
import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.MessageListener2;
import com.belrino.tiger.api.MessageRecord;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;

/**
 * Process-wide owner of the app's status-bar notifications (chat, in-call, new contact, credits,
 * offer wall, purchase) and of the unread-count listeners behind the tab badges. It watches the
 * call log, and MessageEventListener reports message changes through refreshMessageNotification;
 * either way each RefreshListener is told. Created by HiTalkApplication after the SDK.
 */
public class NotificationHelper implements MessageListener2 {
	static final int ID_CHAT = 1;
	static final int ID_IN_CALL = 2;
	static final int ID_NEW_CONTACT = 3;
	static final int ID_CREDIT_EARNED = 4;
	static final int ID_OFFER_WALL = 5;
	static final int ID_PURCHASE = 6;
	private static final String CHANNEL_ID = "hitalk";
	private static NotificationHelper instance;

	private final Context context;
	private final NotificationManager notificationManager;
	private final ArrayList<RefreshListener> listeners = new ArrayList<RefreshListener>();

	private NotificationHelper(Context context) {
		this.context = context.getApplicationContext();
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, this.context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		PhoneEngine.getInstance().getDialer().addListener(this);
	}

	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	public static synchronized NotificationHelper getInstance() {
		return instance;
	}

	/**
	 * Registers a listener for unread-count changes; MainActivity uses it for the tab badges.
	 */
	public void onMessageChanged(RefreshListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(RefreshListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void notifyListeners() {
		ArrayList<RefreshListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<RefreshListener>(listeners);
		}
		for (RefreshListener listener : copy) {
			listener.onChanged();
		}
	}

	private Notification build(String title, String text, String ticker, Intent intent, int id, boolean ongoing, long when) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID)
				: new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text).setTicker(ticker)
				.setContentIntent(pendingIntent).setWhen(when).setOngoing(ongoing).setAutoCancel(!ongoing);
		return builder.build();
	}

	private Intent mainIntent(String tabTag) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("main_init_tag", tabTag);
		return intent;
	}

	/** The credits screen, told where it was opened from. */
	private Intent credits(CreditsSource source) {
		return new Intent(context, CreditsActivity.class).putExtra("fromWhere", source);
	}

	/**
	 * A chat message that arrived while the app was not connected (offline push). The tap opens
	 * the chat with that number.
	 */
	public void updateChatNotification(String content, IContactBase contact, String number, String ticker, long when) {
		Intent intent = new Intent(context, ChatActivity.class);
		if (contact != null) {
			intent.putExtra("contact", contact);
		}
		intent.putExtra("to", number);
		String title = contact != null ? contact.getName() : number;
		notificationManager.notify(ID_CHAT, build(title, content, ticker, intent, ID_CHAT, false, when));
		notifyListeners();
	}

	/**
	 * Shows the unread message count, or removes the chat notification when nothing is unread.
	 */
	public void refreshMessageNotification() {
		int unread = PhoneEngine.getInstance().getContactManager().getContactCount();
		if (unread > 0) {
			String text = context.getString(R.string.notification_unread_messages, unread);
			notificationManager.notify(ID_CHAT, build(context.getString(R.string.app_name), text, text, mainIntent("message"), ID_CHAT,
					false, System.currentTimeMillis()));
		} else {
			notificationManager.cancel(ID_CHAT);
		}
		notifyListeners();
	}

	public void refreshAllNotifications() {
		refreshMessageNotification();
		cancelInCallNotificationIfInactive();
	}

	/**
	 * The user is reading the chat the message arrived in, so no chat notification is needed.
	 */
	public void onMessageInActiveChat() {
		notificationManager.cancel(ID_CHAT);
		notifyListeners();
	}

	/**
	 * Ongoing notification for the current call; the tap returns to the call screen.
	 */
	public void updateInCallNotification(IContactBase contact, String callerId) {
		String name = contact != null ? contact.getName() : callerId;
		String text = context.getString(R.string.notification_in_call, name);
		notificationManager.notify(ID_IN_CALL, build(context.getString(R.string.app_name), text, text, new Intent(context, CallActivity.class),
				ID_IN_CALL, true, System.currentTimeMillis()));
	}

	public void cancelInCallNotificationIfInactive() {
		CallSession call = PhoneEngine.getInstance().getCallManager().getCurrentSession();
		if (call == null || !call.getState().isActive()) {
			notificationManager.cancel(ID_IN_CALL);
		}
	}

	/**
	 * A phonebook contact joined the app; the tap opens the contact.
	 */
	public void updateNewContactNotification(IContactBase contact) {
		Intent intent = new Intent(context, ContactInfo.class);
		intent.putExtra("contact", contact);
		String text = context.getString(R.string.notification_new_contact, contact.getName());
		notificationManager.notify(ID_NEW_CONTACT, build(context.getString(R.string.app_name), text, text, intent, ID_NEW_CONTACT, false,
				System.currentTimeMillis()));
	}

	public void updateCreditEarnedNotification(int credit) {
		String text = context.getString(R.string.notification_credit_earned, credit);
		notificationManager.notify(ID_CREDIT_EARNED, build(context.getString(R.string.app_name), text, text,
				credits(CreditsSource.FROM_EARN_NOTIFICATION), ID_CREDIT_EARNED, false, System.currentTimeMillis()));
	}

	public void updateOfferWallNotification(String text) {
		notificationManager.notify(ID_OFFER_WALL, build(context.getString(R.string.app_name), text, text,
				credits(CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_NOTIFICATION), ID_OFFER_WALL, false, System.currentTimeMillis()));
	}

	public void cancelOfferWallNotification() {
		notificationManager.cancel(ID_OFFER_WALL);
	}

	public void updatePurchaseNotification(String title, String message) {
		notificationManager.notify(ID_PURCHASE, build(title, message, message, credits(CreditsSource.FROM_OTHER_NOTIFICATIONS), ID_PURCHASE,
				false, System.currentTimeMillis()));
	}

	public void cancelAllNotifications() {
		notificationManager.cancelAll();
		notifyListeners();
	}

	// Call log changes (MessageListener2).
	@Override
	public boolean onMessageChanged(MessageRecord record) {
		notifyListeners();
		return false;
	}

	@Override
	public void onCallLogStart() {
		notifyListeners();
	}

	@Override
	public void onFinish() {
	}
}
