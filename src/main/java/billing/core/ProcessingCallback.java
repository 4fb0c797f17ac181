/*
 * Poll callback for one processing thread. Once a polled payment leaves status 1, it logs a
 * server-side result in session stats when the processor is not running and cancels the
 * processor's timeout.
 */
package billing.core;

import mp.billing.BillingStatusListener;
import mp.SessionStats;

class ProcessingCallback implements BillingStatusListener {

	final ProcessingThread	thread;

	ProcessingCallback(ProcessingThread pParent) {
		thread = pParent;
	}

	@Override
	public void onStatus(Message2 pPayment) {

		// Locks on the payment because the receivers and the processing thread change its status
		// under the same monitor.
		synchronized (pPayment) {

			if (pPayment.getBillingStatus() != 1) {

				if (!thread.processor.running)
					SessionStats.logEvent("purchase info from server");

				thread.processor.timeout.cancel();
			}
		}
	}
}
