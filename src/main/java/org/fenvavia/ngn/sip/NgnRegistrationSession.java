package org.fenvavia.ngn.sip;

import org.fenvavia.tinyWRAP.RegistrationSession;

/**
 * The REGISTER dialog: CONNECTING once sent, CONNECTED on 2xx, TERMINATED on an error or when the
 * stack stops.
 */
public class NgnRegistrationSession extends NgnSipSession {
	private final RegistrationSession mSession;

	public NgnRegistrationSession(NgnSipStack sipStack) {
		super(sipStack);
		mSession = new RegistrationSession(sipStack);
		mSession.setSigCompId(sipStack.getSigCompId());
	}

	@Override
	public long getId() {
		return mSession.getId();
	}

	public boolean setSigCompId(String compId) {
		return mSession.setSigCompId(compId);
	}

	public boolean setFromUri(String uri) {
		return mSession.setFromUri(uri) && mSession.setToUri(uri);
	}

	public boolean register() {
		// set before sending: the answer may arrive before register_() returns
		ConnectionState previous = mConnectionState;
		if (!isConnected()) {
			mConnectionState = ConnectionState.CONNECTING;
		}
		if (!mSession.register_()) {
			mConnectionState = previous;
			return false;
		}
		return true;
	}
}
