/*
 * Decodes a stream of length-prefixed Speex narrow-band frames and writes the PCM to the owner's
 * AudioTrack, reporting progress after each frame. It first waits for the track to initialize. It
 * stops when the owner leaves PLAYING or the stream ends, and also on an error. In every case the
 * finally block schedules stopPlayback on the main handler 100 ms later.
 */
package com.zalrano.lion.message;

import android.media.AudioTrack;

import com.tormerio.log.Logger2;
import com.purplefrog.speexjni.FrequencyBand;
import com.purplefrog.speexjni.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class SpeexPlayTask implements Runnable {
	final AudioRecordPlayer owner;

	private final InputStream inputStream;

	SpeexPlayTask(AudioRecordPlayer owner, InputStream inputSteam) {
		this.owner = owner;
		this.inputStream = inputSteam;
	}

	public void run() {
		try {
			if (owner.audioTrack == null) {
				return;
			}
			// Polls every 100 ms until the track leaves STATE_UNINITIALIZED; an interrupt ends the
			// task, still through the finally block.
			synchronized (this) {
				while (owner.audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
					try {
						Logger2.log("chataudio", "waiting the track inited");
						wait(100);
					} catch (InterruptedException iex) {
						iex.printStackTrace();
						return;
					}
				}
			}
			SpeexDecoder speexDecoder = new SpeexDecoder(FrequencyBand.NARROW_BAND);
			owner.audioTrack.play();
			int bytesRead;
			byte[] bytesForLen = new byte[4];
			byte[] bytesForPayload;
			// Each frame is a little-endian length prefix followed by the encoded payload
			while ((bytesRead = inputStream.read(bytesForLen)) >= 0) {
				// The state is checked once per frame, so a stop takes effect before the next
				// frame is decoded.
				if (owner.state != PlayState.PLAYING) {
					return;
				}
				int blkSz = ByteBuffer.wrap(bytesForLen).order(
						ByteOrder.LITTLE_ENDIAN).getInt();
				// A negative length stops decoding.
				if (blkSz < 0) {
					break;
				}
				bytesForPayload = readPayload(blkSz);
				if (bytesForPayload == null) {
					break;
				}
				short[] pcmFrame = speexDecoder.decode(bytesForPayload);
				// The track is checked for null again while trackLock is held, so a write happens
				// only if the owner still has a track.
				owner.trackLock.lock();
				if (owner.audioTrack != null) {
					owner.audioTrack.write(pcmFrame, 0, pcmFrame.length);
				}
				owner.trackLock.unlock();
				owner.reportProgress(pcmFrame.length);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			owner.mainHandler.postDelayed(new PlaybackRestartTask(this), 100);
		}
	}

	/**
	 * Reads exactly length bytes, looping because read may return fewer than asked, and returns
	 * null if the stream ends first. For example, length 6000 is read as 4096 bytes, then the
	 * remaining 1904.
	 */
	private byte[] readPayload(int length) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int remaining = length;
		while (remaining > 0) {
			int count = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (count < 0) {
				return null;
			}
			payload.write(chunk, 0, count);
			remaining -= count;
		}
		return payload.toByteArray();
	}
}
