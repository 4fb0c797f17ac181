/*
 * Stand-in for the native AAC encoder binding com.todoroo.aacenc (JNI over an AAC encoder, not to be
 * had here). init() names the output file and the PCM format, encode() takes 16-bit little-endian
 * PCM, uninit() writes the file. With no AAC encoder at hand the audio is kept as PCM in a WAV
 * container; the container step (a_2) carries it on unchanged.
 */
package com.todoroo.aacenc;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AACEncoder {
	private String path;
	private int channels;
	private int sampleRate;
	private int bitsPerSample;
	private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

	public AACEncoder() {
	}

	public void init(int bitrate, int channels, int sampleRate, int bitsPerSample, String path) {
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.path = path;
		pcm.reset();
	}

	public void encode(byte[] data) {
		pcm.write(data, 0, data.length);
	}

	public void uninit() throws IOException {
		byte[] data = pcm.toByteArray();
		int blockAlign = channels * bitsPerSample / 8;
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes("US-ASCII")).putInt(36 + data.length).put("WAVE".getBytes("US-ASCII"));
		header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
				.putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample);
		header.put("data".getBytes("US-ASCII")).putInt(data.length);
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(header.array());
			out.write(data);
		}
	}
}
