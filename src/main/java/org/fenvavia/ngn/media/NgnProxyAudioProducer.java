package org.fenvavia.ngn.media;

import java.math.BigInteger;

/**
 * Records a session's outgoing audio; while muted it sends silence.
 */
public class NgnProxyAudioProducer extends NgnProxyPlugin {
	private boolean mOnMute;
	private boolean mSpeakerOn;

	public NgnProxyAudioProducer(BigInteger id) {
		super(id);
	}

	public boolean isOnMute() {
		return mOnMute;
	}

	public void setOnMute(boolean onMute) {
		mOnMute = onMute;
	}

	public void setSpeakerphoneOn(boolean speakerOn) {
		mSpeakerOn = speakerOn;
	}
}
