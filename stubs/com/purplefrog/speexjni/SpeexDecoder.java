/*
 * Stand-in for the native Speex codec binding com.purplefrog.speexjni (JNI over libspeex, not to be
 * had here). It decodes the frames the SpeexEncoder stand-in writes (G.711 mu-law, one byte a
 * sample) back to 16-bit PCM.
 */
package com.purplefrog.speexjni;

public class SpeexDecoder {
	private final FrequencyBand band;

	public SpeexDecoder(FrequencyBand band) {
		this.band = band;
	}

	public short[] decode(byte[] frame) {
		short[] pcm = new short[frame.length];
		for (int i = 0; i < frame.length; i++) {
			pcm[i] = muLawToLinear(frame[i]);
		}
		return pcm;
	}

	static short muLawToLinear(byte coded) {
		int u = ~coded & 0xFF;
		int sign = u & 0x80;
		int exponent = (u >> 4) & 0x07;
		int mantissa = u & 0x0F;
		int magnitude = (((mantissa << 3) + 0x84) << exponent) - 0x84;
		return (short) (sign != 0 ? -magnitude : magnitude);
	}
}
