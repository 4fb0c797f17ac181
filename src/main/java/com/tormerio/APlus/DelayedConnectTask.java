/*
 * Timer task that, once NetworkReceiver's delay ends, calls connectNow on that receiver.
 */
package com.tormerio.APlus;

import java.util.TimerTask;

class DelayedConnectTask extends TimerTask {
	final NetworkReceiver receiver;

	DelayedConnectTask(NetworkReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.connectNow();
	}
}
