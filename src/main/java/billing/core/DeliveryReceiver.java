/*
 * Reacts to the send-result broadcast for a payment SMS. It reads the payment id from the intent
 * and logs the result code. On any result other than success it finds the matching pending
 * payment, sets status 3, saves it if already persisted, and cancels the owning processor's
 * timeout. The static pending list is shared with the other receivers, so the list is locked for
 * the scan and the payment for the change.
 */
package billing.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import mp.billing.DebugLog;
import com.tormerio.log.Logger2;

class DeliveryReceiver extends BroadcastReceiver {

	final SmsMessageProcessor	processor;

	DeliveryReceiver(SmsMessageProcessor pProcessor) {
		processor = pProcessor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	
		boolean found = false;
		// -1 is the default when the extra is absent, so a broadcast without an id is ignored
		// entirely.
		long id = intent.getLongExtra("com.fortumo.android.extra.MESSAGE_ID", -1);
	
		if (id != -1) {
			boolean payload = false;
	
			// Result codes not listed here also leave payload false, so they count as failures,
			// just without a log line.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				payload = true;
				DebugLog.info("SMS sent");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				DebugLog.warn("SMS not sent - generic failure");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				DebugLog.warn("SMS not sent - radio off");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				DebugLog.warn("SMS not sent - null pdu");
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				DebugLog.warn("SMS not sent - no service");
				break;
			}
	
			if (!payload) {
				
				synchronized (BasePaymentProcessor.pendingPayments) {
					for (Message2 payment : BasePaymentProcessor.pendingPayments) {
						if (payment.getId() != id)
							continue;
						
						synchronized (payment) {
							payment.setBillingStatus(3);
							if (payment.isPersisted() && !payment.save(processor.database)) {
								DebugLog.warn("Could not persist failed payment");
							}
							found = true;
						}
						
						// The scan stops at the first payment with this id, so only one entry is
						// ever marked.
						break;
					}
				}
				
				if (found) {
					Logger2.error("Aborting payment for message id=" + id + " because of SMS send failure ..");
					processor.timeout.cancel();
				}
	
			}
		}
	}

}
