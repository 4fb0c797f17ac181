/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: an INVITE dialog (an audio call).
 * The SDP is handed in and out as text; the media itself runs in MediaSessionMgr.
 */
package org.fenvavia.tinyWRAP;

public class CallSession extends SipSession {
	/** the SDP offer of an incoming INVITE, or the peer's SDP of the 200 OK */
	String remoteSdp;
	String localSdp;
	boolean outgoing;
	boolean connected;
	boolean terminated;
	boolean held;
	final StringBuilder sentDtmf = new StringBuilder();

	public CallSession(SipStack stack) {
		super(stack);
	}

	/** Sends the INVITE (without an offer: the peer's 200 OK carries it). */
	public boolean callAudio(String remoteUri) {
		outgoing = true;
		setToUri(remoteUri);
		return Network.invite(this);
	}

	/** Answers an incoming INVITE with 200 OK carrying the given SDP answer. */
	public boolean accept(String sdp) {
		localSdp = sdp;
		return Network.accept(this);
	}

	public boolean reject(short code, String phrase) {
		return Network.reject(this, code, phrase);
	}

	public boolean hangup() {
		return Network.hangup(this);
	}

	public boolean hold() {
		return Network.hold(this, true);
	}

	public boolean resume() {
		return Network.hold(this, false);
	}

	public boolean sendDTMF(int digit) {
		if (!connected || terminated || digit < 0 || digit > 15) {
			return false;
		}
		sentDtmf.append("0123456789*#ABCD".charAt(digit));
		return true;
	}
}
