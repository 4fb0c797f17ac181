/*
 * Runs one SMS payment in the background. It marks the payment with status 1, validates and saves
 * it under the payment lock, broadcasts the change, and sends the payment SMS through the
 * processor. It then starts a status poller that reports back through ProcessingCallback. A failed
 * validation or save sets status 3 and cancels the timeout; any exception thrown is handed, with
 * the payment, to the processor's listener.
 */
package billing.core;

import mp.billing.BillingStatusPoller;
import mp.billing.DebugLog;
import com.tormerio.log.Logger2;

class ProcessingThread extends Thread {

	final SmsMessageProcessor	processor;
	final Message2			payment;

	ProcessingThread(SmsMessageProcessor parent, Message2 message) {

		processor = parent;
		payment = message;

	}

	/**
	 * Sets status 3 and cancels the timeout while holding the payment lock; the payment is saved
	 * only when the flag is true.
	 */
	private void failPayment(boolean listenerCallbackRequired, String pLogMessage) {
		
		Logger2.error(pLogMessage);
		
		synchronized (payment) {
			payment.setBillingStatus(3);
			if(listenerCallbackRequired) {
				payment.save(processor.database);
			}
			processor.timeout.cancel();			
		}

	}

	@Override
	public void run() {
	
		try {
			
			Logger2.debug("confirmation pattern:" + payment.getConfirmPattern());
			Logger2.debug("failed pattern:" + payment.getFailedPattern());
			
			//Set pending status
			payment.setBillingStatus(1);
			
			synchronized (payment) {

				if (!payment.validate()) {
					failPayment(false, "message does not validate");
					return;
				}
				
				if (!payment.save(processor.database)) {
					failPayment(false, "message does not compute");
					return;
				}
			}

			payment.broadcastStatusChange(processor.context);

			processor.sendDeliveryReport(payment);

			BillingStatusPoller poller = new BillingStatusPoller(processor.context,processor.database);
			poller.setFinalStatusReached(false) ;
			poller.startPolling(payment, new ProcessingCallback(this), false, 12, false);
		} catch (Exception e) {

			// An InterruptedException skips logging but, like any other exception, still reaches
			// the listener below.
			if(!(e instanceof InterruptedException)) DebugLog.logException(e);

			if (processor.listener != null)
				processor.listener.onMessage(payment);
		}

	}
}
