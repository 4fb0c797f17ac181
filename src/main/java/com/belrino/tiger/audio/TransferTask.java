/*
 * Runs on the owner's handler thread and starts transferAudioFile, the M4A conversion.
 */
package com.belrino.tiger.audio;

class TransferTask implements Runnable {
	final TransferScheduler scheduler;
	TransferTask(TransferScheduler transferScheduler) {
		scheduler = transferScheduler;
	}

	@Override
	public void run() {
		scheduler.owner.transferAudioFile();
	}
}
