/*
 * Forwards each non-empty incoming SMS part to an SmsListener and rejects any broadcast whose
 * action is not SMS_RECEIVED. Messages that arrive while no listener is set are queued and
 * delivered in arrival order once setListener is called. The listener's boolean result only
 * reaches markHandled.
 */
package billing.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

import mp.billing.DebugLog;
import com.tormerio.log.Logger2;

public class SmsReceiver extends BroadcastReceiver {

	private SmsListener listener = null;
	/**
	 * Fills only while no listener is set, and setListener drains it.
	 */
	private Queue<SmsMessage> pendingMessages = new LinkedList<SmsMessage>(); 

	public SmsReceiver() {

	}
	
	/** Sets the listener and hands it the messages queued so far. */
	public void setListener(SmsListener newListener){
		// Passing null stops delivery, and later messages queue again.
		this.listener = newListener;
		
		if (listener != null) {
			// The return values of queued deliveries are ignored.
			while (!pendingMessages.isEmpty()) {
				listener.onSmsReceived(pendingMessages.poll());
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			Logger2.error("SmsBroadcastReceiver.onReceive : invalid broadcast " + intent.getAction());
			return;
		}

		try {
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");

			for (Object pdu : pdus) {

				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);

				if (TextUtils.isEmpty(message.getMessageBody()))
					continue;

				if (listener != null) {
					if (listener.onSmsReceived(message)) {
						markHandled(pdus.length);
					}
				} else {
					pendingMessages.add(message);
				}

			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
	}
	
	private void markHandled(int pPduCount) {
		// Intentionally does nothing; the broadcast is not aborted.
	}

}
