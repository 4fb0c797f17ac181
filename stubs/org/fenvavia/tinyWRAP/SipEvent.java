/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: one event of the SIP stack, with
 * its status code, reason phrase and the session it belongs to.
 */
package org.fenvavia.tinyWRAP;

public class SipEvent {
	private final short code;
	private final String phrase;
	private final SipSession session;

	SipEvent(short code, String phrase, SipSession session) {
		this.code = code;
		this.phrase = phrase;
		this.session = session;
	}

	public short getCode() {
		return code;
	}

	public String getPhrase() {
		return phrase;
	}

	public SipSession getBaseSession() {
		return session;
	}
}
