/*
 * Callbacks from voice recording and playback: elapsed-recording updates, plus playback start,
 * progress, error and finish events.
 */
package com.zalrano.lion.message;

public interface VoiceRecordCallback {
    public void onRecordTime(float amplitude);

    public void onPlaybackStarted(long startTime);
    
    public void onPlaybackProgress(long startTime, float percentage);
    
    public void onPlaybackError(String path);

    public void onPlaybackFinished(long startTime);
}
