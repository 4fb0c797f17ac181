/*
 * Forwards a progress value, together with the player's start offset, to the listener's
 * onPlaybackProgress, and skips the call when no listener is set.
 */
package com.zalrano.lion.message;

class PromptProgressTask implements Runnable {
	private final float amplitude;
	final AudioRecordPlayer owner;

	PromptProgressTask(AudioRecordPlayer owner, float amplitude) {
		this.owner = owner;
		this.amplitude = amplitude;
	}

	public void run() {
		if (owner.playbackListener != null) {
			owner.playbackListener.onPlaybackProgress(owner.startOffset, amplitude);
		}
	}
}
