package com.belrino.tiger.xmpp;

class SmsRetryTask implements Runnable {
	final SmsPacketListener owner;
	SmsRetryTask(SmsPacketListener owner) {
		this.owner = owner;
	}

	public void run() {
		if (!owner.owner.receiveSms2()) {
			/* if fetch is fail, we will go on fetch in next 60s */
			owner.owner.pollTask.reset2();
			owner.owner.xmppService.getGvoiceHandler().postDelayed(
					owner.owner.pollTask, 60*1000);
		}
	}

}
