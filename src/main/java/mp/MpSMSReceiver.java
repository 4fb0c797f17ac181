/*
 * Matches incoming SMS bodies against the pending payment queue to confirm, fail or opt in
 * payments. It returns early on other intent actions, when broadcast is disabled, or when the
 * queue is empty. Otherwise it reads parallel per-payment id and pattern arrays once and tests
 * every PDU in the intent against each pending entry. A confirm or error match, or any exception
 * during parsing, triggers a queue rebuild at the end.
 */
package mp;

import com.tormerio.log.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import billing.core.PendingPaymentQueue;

public class MpSMSReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.debug("MpSMSReceiver : onReceive");
		
		// only incoming SMS intents are handled, the action is compared as a string
		if(!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			mp.billing.DebugLog.error("mp.MpSMSReceiver.onReceive(Context, Intent) can be called only with \"android.provider.Telephony.SMS_RECEIVED\" intent. Pleas check your manifest file.");
			return;
		}
		
		// check if broadcast is disabled
		if (!BrcInfo.isBroadcastEnabled(context)) {
			mp.billing.DebugLog.error("Broadcast is disabled, there is no sense, to countinue.");
			return;
		}

		// Skip messages if there is no pending payment
		PendingPaymentQueue queue = new PendingPaymentQueue(context);
		
		if (queue.getPendingCount() == 0) {
			Logger2.debug("There is no pending payments. Just ignore message.");
			return;
		}
		
        /*
         *  Check content of all active payments
         */
		boolean changed = false;
		// The count and arrays are read once; index j addresses the same pending payment in the
		// confirm, error and pattern arrays.
		int cnt = queue.getPendingCount();
		String [] confirmIds = queue.getConfirmIds();
		String [] errorIds = queue.getErrorIds();
		String [] optinIds = queue.getOptinIds();
		String [] confirmPatterns = queue.getConfirmPatterns();
		String [] failedPatterns = queue.getFailedPatterns();
		
		try {
			Object [] pData = (Object [])intent.getExtras().get("pdus");
			
			for (int i = 0; i < pData.length; i++) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pData[i]);
				for (int j = 0; j < cnt; j++) {
					// The error test runs before the confirm test. A body containing the error id,
					// or else the failed pattern, reports that entry's error id. An empty error id
					// skips both tests.
					if (!TextUtils.isEmpty(errorIds[j])) {
						if (sms.getMessageBody().contains(errorIds[j])) {
							queue.reportError(errorIds[j]);
							changed = true;
						} else if (!TextUtils.isEmpty(failedPatterns[j]) && sms.getMessageBody().contains(failedPatterns[j])) {
							queue.reportError(errorIds[j]);
							changed = true;
						}
					}
					if (!TextUtils.isEmpty(confirmIds[j])) {
						if (sms.getMessageBody().contains(confirmIds[j])) {
							queue.confirmPayment(confirmIds[j]);
							changed = true;
						} else if (!TextUtils.isEmpty(confirmPatterns[j]) && sms.getMessageBody().contains(confirmPatterns[j])) {
							queue.confirmPayment(confirmIds[j]);
							changed = true;
						}
					}
				}
				
				// Opt-in ids are scanned over the whole array, not bounded by the pending count.
				// The full body is passed along, and these matches do not mark the queue as
				// changed.
				for (String optinId : optinIds) {
					if (!TextUtils.isEmpty(optinId) && sms.getMessageBody().contains(optinId)) {
						queue.optinPayment(optinId, sms.getMessageBody());
					}
				}
				
			} // end of for (..all messages..)
			
		} catch (Exception ex) {
			mp.billing.DebugLog.logException(ex);
			// the queue is rebuilt after any failure
			changed = true;
		} finally {
			// The rebuild sits in finally, so it runs whether the loop completed or threw.
			if (changed) queue.rebuildQueue();
		}
	}
}
