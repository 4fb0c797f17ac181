/*
 * Stand-in for the native Speex codec binding com.purplefrog.speexjni (JNI over libspeex, not to be
 * had here): the codec's bands. Narrow band is 8 kHz, 160 samples (20 ms) per frame.
 */
package com.purplefrog.speexjni;

public enum FrequencyBand {
	NARROW_BAND(160);

	final int frameSize;

	FrequencyBand(int frameSize) {
		this.frameSize = frameSize;
	}
}
