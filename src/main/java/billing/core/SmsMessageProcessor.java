/*
 * SMS payment processor. initialize registers, on the application context, a priority receiver for
 * incoming SMS and a receiver for the delivery broadcast sent with each payment SMS; release
 * unregisters them. handleMessage starts a ProcessingThread per payment, which calls
 * sendDeliveryReport to send the SMS with a pending intent carrying the payment id, so
 * DeliveryReceiver can match the send result. The two matchers decide from message text whether an
 * SMS confirms or fails a payment.
 */
package billing.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.Map;

import mp.SessionStats;
import com.tormerio.log.Logger2;
import mp.billing.SmsSender;

public class SmsMessageProcessor extends BasePaymentProcessor {
	/**
	 * Read from receiver and callback threads to choose which session events to log; volatile
	 * makes writes from other threads visible there.
	 */
	volatile boolean running;
	
	private BroadcastReceiver smsReceiver = null;
	private BroadcastReceiver deliveryReceiver = null;
	
	@Override
	public void initialize() {
		Logger2.debug("SmsMessageProcessorProcessor RegisterReceiver");
		// Either receiver being set means initialize already ran; returning here avoids a second
		// registration, which would handle each SMS twice.
		if (smsReceiver != null || deliveryReceiver != null) {
			Logger2.warn("Repeated call of SmsMessageProcessorProcessor.RegisterReceiver()");
			return; 
		}
		
		//Register SMSReceiver
		smsReceiver = new SmsConfirmationReceiver(this);
		IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority 999 puts this receiver ahead of default-priority receivers of the ordered SMS
		// broadcast.
		smsFilter.setPriority(999);
		context.getApplicationContext().registerReceiver(smsReceiver, smsFilter);
		
		// Start listening when the message has been sent
		deliveryReceiver = new DeliveryReceiver(this);
		context.getApplicationContext().registerReceiver(
				deliveryReceiver, new IntentFilter("com.fortumo.android.intent.MESSAGE_DELIVERY"));
	}

	@Override
	public void release() {
		Logger2.debug("SmsMessageProcessor unRegisterReceiver");
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is caught and logged; the fields are cleared either way.
		try {
			if (smsReceiver != null) context.getApplicationContext().unregisterReceiver(smsReceiver);
			if (deliveryReceiver != null) context.getApplicationContext().unregisterReceiver(deliveryReceiver);
		} catch (IllegalArgumentException e) {
			Logger2.warn("SmsMessageProcessor unRegisterReceiver", e);
		}
		smsReceiver = null;
		deliveryReceiver = null;	
	}

	@Override
	public void handleResult(String paymentIdentifier, String resultCode) {

	}

	@Override
	public void handleMessage(Message2 payment, Map params) {
		
		super.handleMessage(payment, params);
		
		Logger2.debug("SmsMessageProcessor send");
		// Each call starts a new thread and overwrites monitorThread; a thread started earlier
		// keeps running.
		monitorThread = new ProcessingThread(this, payment);
		monitorThread.start();
	}

	/**
	 * Sends the payment SMS, requesting a broadcast once it has been sent.
	 */
	protected void sendDeliveryReport(Message2 p) {
		
		//Notify about payment status
		String userSubscription = SessionStats.getApkSource(context);
		
		Intent intent = new Intent("com.fortumo.android.intent.MESSAGE_DELIVERY");
		intent.putExtra("com.fortumo.android.extra.MESSAGE_ID", p.getId());

		// Create PendingIntent to be triggered when the SMS is sent
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		SmsSender.sendSms(p.getShortcode(), p.describeWith(userSubscription), pendingIntent, null);
	}

	static boolean isFailureMessage(String pMessage, Message2 pPayment) {

		boolean failMatch = false;
		boolean failedPatternMatch = false;
		
		// A failure is matched when the body contains the hash with keyword; the failed pattern,
		// when set, gives a second way to match.
		failMatch = pMessage.contains(pPayment.getHashWithKeyword());
		
		//The failed pattern is optional.
		failedPatternMatch = (!TextUtils.isEmpty(pPayment.getFailedPattern())
						&& pMessage.contains(pPayment.getFailedPattern()));

		return (failMatch || failedPatternMatch);
	}

	/**
	 * A body counts as a confirmation when it contains the short hash or, if one is set, the
	 * confirm pattern.
	 */
	final boolean isConfirmationMessage(String pMessage, Message2 pPayment) {
		
		boolean valid = false;
		
		valid = pMessage.contains(pPayment.getShortHash());
		
		if ((!TextUtils.isEmpty(pPayment.getConfirmPattern())))
		{
			valid = valid || pMessage.contains(pPayment.getConfirmPattern());
		}
		
		return valid;
		
	}

}
