package org.fenvavia.ngn.events;

public class NgnInviteEventArgs extends NgnEventArgs {

	public static final String ACTION_INVITE_EVENT = NgnInviteEventArgs.class.getSimpleName() + ".ACTION_INVITE_EVENT";

	/**
	 * sdp is the SDP the INVITE or its answer carried (null when none); from and to are the call's
	 * parties as the SIP messages name them.
	 */
	public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes eventType, short sipCode, String phrase, String from, String to, String sdp) {
		this.sessionId = sessionId;
		this.eventType = eventType;
		this.sipCode = sipCode;
		this.phrase = phrase;
		this.from = from;
		this.to = to;
		this.sdp = sdp;
	}

	public long sessionId;
	public NgnInviteEventTypes eventType;
	public short sipCode;
	public String phrase;
	public String from;
	public String to;
	public String sdp;
}
