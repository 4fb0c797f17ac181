package org.fenvavia.ngn.sip;

import java.util.HashMap;

import org.fenvavia.tinyWRAP.CallSession;

/**
 * One audio call (INVITE dialog). Sessions are kept by id from creation (outgoing) or arrival
 * (incoming) until delete(); the id is the one every invite event carries.
 */
public class NgnAVSession extends NgnSipSession {
	private static final HashMap<Long, NgnAVSession> sSessions = new HashMap<Long, NgnAVSession>();

	private final CallSession mSession;

	private NgnAVSession(NgnSipStack sipStack, CallSession session) {
		super(sipStack);
		mSession = session;
		synchronized (sSessions) {
			sSessions.put(session.getId(), this);
		}
	}

	private static String nameAddr(String name, String uri) {
		return (name == null || name.length() == 0) ? uri : "\"" + name + "\" <" + uri + ">";
	}

	/**
	 * Sends an INVITE to remoteUri; the answer's SDP comes with the CONNECTED event. Returns null
	 * when the INVITE could not be sent.
	 */
	public static NgnAVSession makeAudioCall(String remoteUri, String remoteName, String localUri, String localName, NgnSipStack sipStack) {
		if (sipStack == null || remoteUri == null || remoteUri.length() == 0) {
			return null;
		}
		CallSession session = new CallSession(sipStack);
		if (localUri != null && localUri.length() > 0) {
			session.setFromUri(nameAddr(localName, localUri));
		}
		NgnAVSession avSession = new NgnAVSession(sipStack, session);
		avSession.mConnectionState = ConnectionState.CONNECTING;
		if (!session.callAudio(nameAddr(remoteName, remoteUri))) {
			avSession.delete();
			return null;
		}
		return avSession;
	}

	/**
	 * Keeps a call the network offered (incoming INVITE).
	 */
	public static NgnAVSession takeIncomingSession(NgnSipStack sipStack, CallSession session) {
		NgnAVSession avSession = new NgnAVSession(sipStack, session);
		avSession.mConnectionState = ConnectionState.CONNECTING;
		return avSession;
	}

	public static NgnAVSession getSession(long id) {
		synchronized (sSessions) {
			return sSessions.get(id);
		}
	}

	public static boolean hasActiveSession() {
		return getNumberOfActiveCalls(true) > 0;
	}

	/**
	 * Calls not yet terminated. Every call is audio only, so video=false counts the same.
	 */
	public static int getNumberOfActiveCalls(boolean video) {
		int count = 0;
		synchronized (sSessions) {
			for (NgnAVSession session : sSessions.values()) {
				ConnectionState state = session.getConnectionState();
				if (state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public long getId() {
		return mSession.getId();
	}

	public boolean hangUpCall() {
		if (mConnectionState == ConnectionState.TERMINATED) {
			return false;
		}
		mConnectionState = ConnectionState.TERMINATING;
		return mSession.hangup();
	}

	/**
	 * Answers an incoming call; configuration is the local SDP answer.
	 */
	public boolean acceptCall(String configuration) {
		return mSession.accept(configuration);
	}

	public boolean rejectCall(int statusCode, String reasonPhrase) {
		if (mConnectionState == ConnectionState.TERMINATED) {
			return false;
		}
		mConnectionState = ConnectionState.TERMINATING;
		return mSession.reject((short) statusCode, reasonPhrase);
	}

	public boolean holdCall() {
		return mSession.hold();
	}

	public boolean resumeCall() {
		return mSession.resume();
	}

	public boolean sendDTMF(int digit) {
		return mSession.sendDTMF(digit);
	}

	/**
	 * Forgets the session; a call still up is hung up first.
	 */
	public void delete() {
		if (mConnectionState == ConnectionState.CONNECTING || mConnectionState == ConnectionState.CONNECTED) {
			hangUpCall();
		}
		synchronized (sSessions) {
			sSessions.remove(getId());
		}
		mSession.delete();
	}
}
