/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: an INVITE-dialog event (a new
 * incoming call, a response to a request this side sent, or the end of the dialog).
 */
package org.fenvavia.tinyWRAP;

public class InviteEvent extends SipEvent {
	private final tsip_invite_event_type_t type;
	private final String sdp;

	InviteEvent(tsip_invite_event_type_t type, short code, String phrase, CallSession session, String sdp) {
		super(code, phrase, session);
		this.type = type;
		this.sdp = sdp;
	}

	public tsip_invite_event_type_t getType() {
		return type;
	}

	public CallSession getSession() {
		return (CallSession) getBaseSession();
	}

	/** The SDP the message carried, or null. */
	public String getSdp() {
		return sdp;
	}
}
