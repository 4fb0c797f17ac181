/*
 * Checks each incoming SMS against every pending payment in status 1 and acts on the first kind of
 * match, in this order: confirmation, opt-in prompt, failure. A confirmation sets status 2, saves,
 * cancels the processor timeout and removes the payment from the shared pending list. An opt-in
 * prompt is handed to the payment and saved. A failure sets status 3, locks the offline XML,
 * deletes the stored bundle for that service and the current network, removes the payment and
 * cancels the timeout. Any exception, such as missing extras, is logged and ends handling of that
 * broadcast.
 */
package billing.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import mp.SessionStats;
import mp.billing.DebugLog;
import mp.billing.DeviceInfo;
import com.tormerio.log.Logger2;

class SmsConfirmationReceiver extends BroadcastReceiver {
	
	final SmsMessageProcessor	processor;

	SmsConfirmationReceiver(SmsMessageProcessor pParent) {
		processor = pParent;
	}

	@Override
	public void onReceive(Context context, Intent pIntent) {
		Logger2.debug("SmSMessageProcessor : onReceive");

		try {
			// Iterating a copy keeps the shared list's lock short and lets payments be removed
			// from the shared list during the loop.
			List<Message2> messages = new LinkedList<Message2>();
			synchronized (BasePaymentProcessor.pendingPayments) {
				messages.addAll(BasePaymentProcessor.pendingPayments);
			}
			// Each PDU is parsed and matched on its own, so a message that arrives in several
			// parts is checked part by part.
			Object[] pdus = (Object[]) pIntent.getExtras().get("pdus");

			for (Object pdu : pdus) {

				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);

				if (TextUtils.isEmpty(message.getMessageBody()))
					continue;

				for (Message2 payment : messages) {
					// only listen for payments waiting for confirmation
					if (payment.getBillingStatus() != 1)
						continue;
					
					// Holds the message body; all three checks match against body text only.
					String from = message.getMessageBody();

					boolean isConfirmationMessage = processor.isConfirmationMessage(from, payment);
					
					if (isConfirmationMessage) {
						Logger2.debug("Confirmation received via SMS, payment completed");
						
						if (!processor.running) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("service id", payment.getServiceId());
							SessionStats.addEvent("purchase sms received", params);
						}
						markHandled(pdus.length);
						
						synchronized (payment) {
							payment.setBillingStatus(2);
							payment.save(processor.database);
						}

						processor.timeout.cancel();
						
						synchronized (BasePaymentProcessor.pendingPayments) {
							BasePaymentProcessor.pendingPayments.remove(payment);
						}
						// The confirmed payment stays in the local copy, but its status is now 2,
						// so later PDUs skip it at the status check.
						continue;
						
					} else if (((payment.getOptinStatus() == 1) || (payment
					        .getOptinStatus() == 3))
					        && !TextUtils.isEmpty(payment.getOptinMtpattern())
					        && from.contains(payment.getOptinMtpattern())) {

						// The opt-in branch applies only for opt-in status 1 or 3 with a non-empty
						// opt-in pattern found in the body; status 3 is logged as optional.
						markHandled(pdus.length);
						// we have optin message
						Logger2.debug("Optin message received, sending response");
						if (payment.getOptinStatus() == 3) {
							Logger2.debug("(PS: Optin message was optional)");
						}
												
						synchronized (payment) {
							payment.processMoMessage(from);
							payment.save(processor.database);
						}
						
						continue;

					} else if (SmsMessageProcessor.isFailureMessage(from, payment)) {

						// A failure match also discards cached service data: the offline XML is
						// locked and the stored bundle for the current network is deleted.
						markHandled(pdus.length);
						Logger2.debug("Error confrmation SMS received - probably old XML?");
						
						synchronized (payment) {
							payment.setBillingStatus(3);
							payment.save(processor.database);
						}
						
						BigXmlHandler xmlHandler = new BigXmlHandler(context, payment.getServiceId(), payment.getAppId());
						xmlHandler.lock();
						new ServiceInfoStorage(context, payment.getServiceId(), payment.getAppId(),DeviceInfo.getMccMnc(context)).delete();
						synchronized (BasePaymentProcessor.pendingPayments) {
							BasePaymentProcessor.pendingPayments.remove(payment);
						}
						processor.timeout.cancel();
						continue;
					}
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
