/*
 * Passes the volume level to the playback listener's onRecordTime, scaled by one tenth, so level
 * 35 becomes 3.5.
 */
package com.zalrano.lion.message;

class VolumeUpdateTask implements Runnable {
    private final int volumeLevel;
    final AudioRecordPlayer owner;

    VolumeUpdateTask(AudioRecordPlayer owner, int volumeLevel) {
        this.owner = owner;
        this.volumeLevel = volumeLevel;
    }

    public void run() {
        owner.playbackListener.onRecordTime(volumeLevel / 10f);
    }
}
