/*
 * Keeps one AudioRecordPlayer at a time behind a shared instance created on first use. Starting
 * playback or recording stops whatever the current player is doing and replaces it with a new
 * player. The stop and query methods forward to the current player and do nothing, or return null,
 * when there is none.
 */
package com.zalrano.lion.message;

public class VoiceMessageManager {
	private static VoiceMessageManager instance;
	private AudioRecordPlayer recorder;

	public static VoiceMessageManager getInstance() {
		if(instance == null) {
			instance = new VoiceMessageManager();
		}

		return instance;
	}

	/**
	 * Stops by the current mode: recording is stopped, and playback is stopped with its finish
	 * callback unless startPlayback cleared the listener first.
	 */
	private void stopActiveRecorder() {
		if(this.recorder != null) {
			PlayState status = this.recorder.getState();
			if(status == PlayState.RECORDING) {
				this.stopRecording();
			} else if(status == PlayState.PLAYING) {
				this.stopPlayback();
			}
		}

	}

	public void startPlayback(String pathName, long startMillis, VoiceRecordCallback callback) {
		if(this.recorder != null && this.recorder.getState() == PlayState.PLAYING) {
			// Replaced, not finished: no finish callback, which would chain on to another clip.
			this.recorder.playbackListener = null;
		}
		this.stopActiveRecorder();
		// A fresh player each time, so no state or listener carries over; its Handler binds to the
		// calling thread's Looper.
		this.recorder = new AudioRecordPlayer();
		this.recorder.startPlayback(pathName, startMillis, callback);
	}

	public void startRecording(String pathName, VoiceRecordCallback callback) {
		this.stopActiveRecorder();
		this.recorder = new AudioRecordPlayer();
		this.recorder.startRecording(pathName, callback);
	}

	public void stopRecording() {
		if(this.recorder != null) {
			this.recorder.stopRecording();
		}

	}

	public void stopPlayback() {
		if(this.recorder != null) {
			this.recorder.stopPlayback();
		}

	}

	public String getFilePath() {
		return this.recorder != null?this.recorder.getFilePath():null;
	}

	public PlayState getState() {
		// Null until a recording or playback has been started.
		return this.recorder != null?this.recorder.getState():null;
	}
}
