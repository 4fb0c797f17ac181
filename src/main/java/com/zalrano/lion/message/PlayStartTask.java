/*
 * Runnable that reports the player's audio file path through the listener's onPlaybackError, but
 * only when the owner's deleteFileOnFinish flag is set.
 */
package com.zalrano.lion.message;

class PlayStartTask implements Runnable {
    final AudioRecordPlayer owner;

    PlayStartTask(AudioRecordPlayer owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.deleteFileOnFinish) {
            owner.playbackListener.onPlaybackError(owner.audioFilePath);
        }
    }
}
