/*
 * Runs on a new thread only to post TransferTask to the owner's handler.
 */
package com.belrino.tiger.audio;

class TransferScheduler implements Runnable {
	final AudioMessage2 owner;
	TransferScheduler(AudioMessage2 audioMessage2) {
		owner = audioMessage2;
	}

	@Override
	public void run() {
		owner.handler.post(new TransferTask(this));
	}
}
