/*
 * Runnable posted by SmsReceiver.scheduleReceive; it runs one SMS fetch on the voice handler's
 * thread and ignores the result.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

class ReceiveSmsTask implements Runnable {
	final SmsReceiver owner;
	ReceiveSmsTask(SmsReceiver owner) {
		this.owner = owner;
	}

	public void run() {
		Logger2.debug("receiveSmsAsync(), receiver sms start");
		owner.receiveSms2();
		Logger2.debug("receiveSmsAsync(), receiver sms end");
	}
}
