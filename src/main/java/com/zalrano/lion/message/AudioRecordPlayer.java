/*
 * Records microphone audio to a file of length-prefixed Speex packets and plays such files back
 * through an AudioTrack, with state deciding which mode is active. startRecording opens an 8000 Hz
 * mono AudioRecord, then starts RecordingThread and SpeexFileWriterThread. writeEncodedData is the
 * consumer side of audioBuffer: it drains short[] frames in batches and writes them to the file.
 * stopRecording sets state to STOPPED and signals audioBuffer, so the writer empties the queue and
 * closes the file. startPlayback builds the AudioTrack before handing the file stream to
 * SpeexPlayTask. updateProgress, reportProgress and onWorkFinished post their results to
 * mainHandler.
 */
package com.zalrano.lion.message;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import com.tormerio.log.Logger2;
import com.purplefrog.speexjni.FrequencyBand;
import com.purplefrog.speexjni.SpeexEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRecordPlayer {
	AudioRecord audioRecord;
	AudioTrack audioTrack;
	private int audioFormat;
	PlayState state;
	private int sampleRate;
	/**
	 * RUNNING once recording or playback starts, FINISHED once onWorkFinished runs.
	 */
	private TaskState workStatus;
	String audioFilePath;
	VoiceRecordCallback playbackListener;
	/**
	 * Counts played samples, not seconds; dividing by sampleRate gives seconds. Both
	 * updateProgress and reportProgress add to it.
	 */
	private float playedDuration;
	boolean deleteFileOnFinish;
	Lock trackLock;
	/**
	 * Queue of short[] PCM frames; writeEncodedData reads and changes it only while holding its
	 * lock, and waits on it for a signal when too few frames are queued.
	 */
	ConditionQueue audioBuffer;
	/**
	 * Handler() binds to the Looper of the constructing thread, so posted progress and start tasks
	 * run there; the player must be built on a thread that has a Looper.
	 */
	Handler mainHandler;
	/**
	 * Stays -1 until startPlayback stores the caller's offset, which is passed back in
	 * onPlaybackStarted and onPlaybackFinished.
	 */
	long startOffset;

	public AudioRecordPlayer() {
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		state = PlayState.STOPPED;
		sampleRate = 8000;
		workStatus = TaskState.INITED;
		audioFilePath = null;
		playbackListener = null;
		playedDuration = 0.0F;
		deleteFileOnFinish = true;
		trackLock = null;
		startOffset = -1L;
		audioBuffer = new ConditionQueue();
		trackLock = new ReentrantLock();
		mainHandler = new Handler();
	}

	private void startRecordLoop(int minBufferSize, VoiceRecordCallback recordCallback) {
		new RecordingThread(this, minBufferSize).start();
	}
	
	final void updateProgress(long numOfShorts) {
		int oldS = (int) (playedDuration*10/sampleRate); 
		playedDuration += numOfShorts;
		final int newS = (int) (playedDuration*10/sampleRate); // tenths of a second, from the number of samples
		// Example at 8000 Hz: 7900 played plus 160 new gives old 7900*10/8000 = 9 and new
		// 8060*10/8000 = 10, so 10 (1.0 s) is posted; calls that stay within one tenth post
		// nothing.
		if(newS != oldS && playbackListener != null){
			Logger2.log("audiotime", "post: " + (float)newS/10);
			mainHandler.post(new VolumeUpdateTask(this, newS));
		}
		
	}

	private void startEncodeThread(SpeexEncoder encoder) {
		new SpeexFileWriterThread(this, encoder).start();
	}

	// Encodes the queued PCM frames and writes each one as a length-prefixed Speex packet
	void writeEncodedData(FileOutputStream fileOut, SpeexEncoder encoder) {
		try {
			while(true) {
				audioBuffer.lock();
				LinkedList subList = new LinkedList();
				LinkedList commonBufferQueue = audioBuffer.getQueue();
				int size = commonBufferQueue.size();
				// The loop ends only when the queue is empty and recording has stopped, so frames
				// still queued at stop are written first.
				if(size == 0 && state == PlayState.STOPPED) {
					Logger2.log("ihsaudio", "write data is finished");
					audioBuffer.unlock();
					break;
				}

				Logger2.log("ihsaudio", "get data from commonBuffer " + size);
				// Frames are taken in multiples of 16: with 37 queued, 32 are taken and 5 wait for
				// a later pass.
				int splitPoint = size - size % 16;
				// Fewer than 16 frames while recording: block on audioBuffer until signalled, then
				// loop and check again.
				if(splitPoint == 0 && state == PlayState.RECORDING) {
					audioBuffer.await();
					audioBuffer.unlock();
				} else {
					// After stop, a remainder under 16 frames is taken whole so nothing is left in
					// the queue.
					if(splitPoint == 0 && state == PlayState.STOPPED) {
						splitPoint = commonBufferQueue.size();
					}

					int i;
					for(i = 0; i < splitPoint; ++i) {
						subList.add((short[])commonBufferQueue.removeFirst());
					}

					// Encoding and file writes happen after unlocking, so the queue is not held
					// while they run.
					audioBuffer.unlock();

					while(subList.size() > 0) {
						byte[] buffer = encoder.encode((short[])subList.removeFirst());
						// Each packet is its byte length as a 4-byte little-endian int followed by
						// the bytes; a 20-byte packet starts 14 00 00 00.
						fileOut.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(buffer.length).array());
						fileOut.write(buffer);
						fileOut.flush();
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			// Any exception ends the loop, yet fileOut is still flushed and closed here, so this
			// method owns the stream it is given.
			try {
				fileOut.flush();
				fileOut.close();
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}

	}

	private void startPlaybackThread(InputStream stream) {
		(new Thread(new SpeexPlayTask(this, stream))).start();
	}

	final void reportProgress(long sampleCount) {
		// Unlike updateProgress, this posts on every call: 12000 samples at 8000 Hz posts 1.5
		// seconds.
		playedDuration += (float)sampleCount;
		float seconds = playedDuration / (float)sampleRate;
		mainHandler.post(new PromptProgressTask(this, seconds));
	}

	final void onWorkFinished() {
		// Runs under the object monitor: sets FINISHED, then deletes the file when
		// deleteFileOnFinish is false, otherwise posts PlayStartTask if a listener is set.
		synchronized(this) {
			Logger2.log("ihsaudio", "processFinishedWork entrance..");
			workStatus = TaskState.FINISHED;
			if(!deleteFileOnFinish) {
				deleteAudioFile();
			} else if(playbackListener != null) {
				mainHandler.post(new PlayStartTask(this));
			}

		}
	}

	private void deleteAudioFile() {
		if(audioFilePath != null && audioFilePath.length() > 0) {
			File voiceFile = new File(audioFilePath);
			if(voiceFile != null) {
				voiceFile.delete();
				Logger2.log("ihsaudio", "delete audio file");
			}

			// Clearing the path makes a second call do nothing.
			audioFilePath = null;
		}

	}

	private void initAudioTrack() {
		// A track is built only in PLAYING, so startPlayback must set state first; the buffer is
		// the platform minimum but at least 1024 bytes.
		if(state == PlayState.PLAYING) {
			int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, audioFormat);
			minBufferSize = Math.max(1024, minBufferSize);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
		}

	}

	private void releaseAudioTrack() {
		// Teardown runs only for an initialized track and holds trackLock, which orders it with
		// any other code taking that lock; exceptions are swallowed.
		if(audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			try {
				trackLock.lock();
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
				trackLock.unlock();
				Logger2.log("ihsaudio1", "unlock audio track");
			} catch (Exception ex) {

			}
		}

	}

	public void stopRecording() {
		// Does nothing unless recording.
		if(this.state == PlayState.RECORDING) {
			synchronized(this.state) {
				this.state = PlayState.STOPPED;
			}

			Logger2.log("audiotime", "" + this.state);
			Logger2.log("ihsaudio", "status back to init");
			// Signalling wakes a writer blocked in writeEncodedData, so it sees STOPPED, drains
			// what is left and closes the file.
			this.audioBuffer.lock();
			this.audioBuffer.signal();
			this.audioBuffer.unlock();
			if(this.audioRecord != null) {
				// Stop and release failures are ignored; the reference is cleared either way.
				try {
					this.audioRecord.stop();
					this.audioRecord.release();
				} catch (Exception ex) {

				}

				this.audioRecord = null;
			}

		}
	}

	public void startPlayback(final String audioPath, long startOffset, VoiceRecordCallback recordCallback) {
		// Ignored unless STOPPED and the file exists. The listener's onPlaybackStarted runs on the
		// caller's thread before state changes.
		if(this.state == PlayState.STOPPED) {
			File audio = new File(audioPath);
			if(audio.exists()) {
				try {
					this.audioFilePath = audioPath;
					this.playbackListener = recordCallback;
					this.startOffset = startOffset;
					if(this.playbackListener != null) {
						this.playbackListener.onPlaybackStarted(this.startOffset);
					}

					this.state = PlayState.PLAYING;
					this.workStatus = TaskState.RUNNING;
					this.initAudioTrack();
					this.startPlaybackThread(new FileInputStream(audio));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
		}
	}

	public void startRecording(final String audioPath, VoiceRecordCallback recordCallback) {
		this.startRecording(audioPath, recordCallback, true);
	}

	public void startRecording(final String audioPath, VoiceRecordCallback recordCallback, boolean flag) {
		// Ignored unless STOPPED. The rate is fixed at 8000 here, matching the sampleRate default
		// that the progress math uses.
		if(this.state == PlayState.STOPPED) {
			this.audioFilePath = audioPath;
			this.playbackListener = recordCallback;
			this.workStatus = TaskState.RUNNING;
			this.state = PlayState.RECORDING;
			int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, audioFormat);
			this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, audioFormat, minBufferSize);
			SpeexEncoder speexEncoder = new SpeexEncoder(FrequencyBand.NARROW_BAND, 8);
			// The size handed to RecordingThread is the smaller of the recorder minimum and the
			// encoder frame size.
			minBufferSize = Math.min(minBufferSize, speexEncoder.getFrameSize());
			this.startRecordLoop(minBufferSize, recordCallback);
			this.startEncodeThread(speexEncoder);
			Logger2.log("ihsaudio", "min buffer size=" + minBufferSize);
		}
	}

	public void stopPlayback() {
		// The listener is told and cleared even when nothing is playing; the track is torn down
		// only from PLAYING.
		if(this.playbackListener != null) {
			this.playbackListener.onPlaybackFinished(this.startOffset);
			this.playbackListener = null;
		}

		if(this.state == PlayState.PLAYING) {
			synchronized(this.state) {
				this.state = PlayState.STOPPED;
			}

			this.releaseAudioTrack();
		}
	}

	public PlayState getState() {
		return this.state;
	}

	public String getFilePath() {
		return this.audioFilePath;
	}
}
