package org.fenvavia.ngn.sip;

/**
 * A SIP dialog on the service's stack and the state of its connection, which NgnSipCallback
 * moves as the stack's events arrive.
 */
public abstract class NgnSipSession {

	public enum ConnectionState {
		NONE,
		CONNECTING,
		CONNECTED,
		TERMINATING,
		TERMINATED
	}

	protected final NgnSipStack mSipStack;
	protected volatile ConnectionState mConnectionState = ConnectionState.NONE;

	protected NgnSipSession(NgnSipStack sipStack) {
		mSipStack = sipStack;
	}

	public abstract long getId();

	public ConnectionState getConnectionState() {
		return mConnectionState;
	}

	public void setConnectionState(ConnectionState state) {
		mConnectionState = state;
	}

	public boolean isConnected() {
		return mConnectionState == ConnectionState.CONNECTED;
	}
}
