/*
 * Stand-in for the native Speex codec binding com.purplefrog.speexjni (JNI over libspeex, not to be
 * had here). It codes each frame of 16-bit PCM as G.711 mu-law, one byte a sample, so a frame it
 * writes is one the SpeexDecoder stand-in reads back (the length-prefixed file framing is the
 * caller's). The quality setting is kept but changes nothing.
 */
package com.purplefrog.speexjni;

public class SpeexEncoder {
	private final FrequencyBand band;
	private final int quality;

	public SpeexEncoder(FrequencyBand band, int quality) {
		this.band = band;
		this.quality = quality;
	}

	/** Samples in one frame. */
	public int getFrameSize() {
		return band.frameSize;
	}

	public byte[] encode(short[] pcm) {
		byte[] out = new byte[pcm.length];
		for (int i = 0; i < pcm.length; i++) {
			out[i] = linearToMuLaw(pcm[i]);
		}
		return out;
	}

	static byte linearToMuLaw(short sample) {
		final int bias = 0x84;
		final int clip = 32635;
		int sign = (sample >> 8) & 0x80;
		int magnitude = sign != 0 ? -sample : sample;
		if (magnitude > clip) {
			magnitude = clip;
		}
		magnitude += bias;
		int exponent = 7;
		for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}
}
