package org.fenvavia.ngn.media;

import java.math.BigInteger;

/**
 * Plays a session's received audio; routes it to the loudspeaker or the earpiece.
 */
public class NgnProxyAudioConsumer extends NgnProxyPlugin {
	private boolean mSpeakerOn;

	public NgnProxyAudioConsumer(BigInteger id) {
		super(id);
	}

	public boolean isSpeakerOn() {
		return mSpeakerOn;
	}

	public void setSpeakerphoneOn(boolean speakerOn) {
		mSpeakerOn = speakerOn;
	}
}
