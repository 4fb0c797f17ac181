/*
 * Wraps SipStack to track its life cycle in mState: start() and stop() set the in-between states,
 * a failed super.start() falls back to STOPPED, and setState records what the stack later reports.
 * The last SigComp id is kept for new sessions to reuse.
 */
package org.fenvavia.ngn.sip;

import org.fenvavia.tinyWRAP.SipCallback;
import org.fenvavia.tinyWRAP.SipStack;

/**
 * The SIP stack with its life-cycle state: STARTING from start() until the stack reports, then
 * STARTED or STOPPED (set by NgnSipCallback).
 */
public class NgnSipStack extends SipStack {

	public enum STACK_STATE {
		NONE,
		STARTING,
		STARTED,
		STOPPING,
		STOPPED
	}

	private volatile STACK_STATE mState = STACK_STATE.NONE;
	private String mSigCompId;

	public NgnSipStack(SipCallback callback, String realmUri, String impiUri, String impuUri) {
		super(callback, realmUri, impiUri, impuUri);
	}

	@Override
	public boolean start() {
		// Only STARTED skips the call; STARTING or STOPPING still call super.start() again.
		if (mState == STACK_STATE.STARTED) {
			return true;
		}
		mState = STACK_STATE.STARTING;
		boolean ret = super.start();
		if (!ret) {
			mState = STACK_STATE.STOPPED;
		}
		return ret;
	}

	@Override
	public boolean stop() {
		mState = STACK_STATE.STOPPING;
		return super.stop();
	}

	public STACK_STATE getState() {
		return mState;
	}

	public void setState(STACK_STATE state) {
		mState = state;
	}

	@Override
	public boolean setSigCompId(String compId) {
		// Stored even if super rejects it.
		mSigCompId = compId;
		return super.setSigCompId(compId);
	}

	public String getSigCompId() {
		return mSigCompId;
	}
}
