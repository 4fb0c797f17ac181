/*
 * Posted by SpeexPlayTask when decoding ends; it calls stopPlayback on the owning audio player.
 */
package com.zalrano.lion.message;

class PlaybackRestartTask implements Runnable {
	final SpeexPlayTask owner;

	PlaybackRestartTask(SpeexPlayTask owner) {
		this.owner = owner;
	}

	public void run() {
		owner.owner.stopPlayback();
	}
}
