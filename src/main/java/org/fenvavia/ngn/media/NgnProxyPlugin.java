package org.fenvavia.ngn.media;

import java.math.BigInteger;

/**
 * A Java-side media plugin the native session plays through, known to NgnProxyPluginMgr by its
 * native id and tied to one SIP session.
 */
public abstract class NgnProxyPlugin {
	protected final BigInteger mId;
	protected long mSipSessionId = -1;
	protected boolean mPaused;

	protected NgnProxyPlugin(BigInteger id) {
		mId = id;
	}

	public void setSipSessionId(long sipSessionId) {
		mSipSessionId = sipSessionId;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void setOnPause(boolean pause) {
		mPaused = pause;
	}
}
