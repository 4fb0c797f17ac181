/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: a MESSAGE request; its headers
 * (Content-Type, Subject) and body go out as given.
 */
package org.fenvavia.tinyWRAP;

public class MessagingSession extends SipSession {
	byte[] payload;

	public MessagingSession(SipStack stack) {
		super(stack);
	}

	public boolean send(byte[] payload) {
		this.payload = payload;
		return Network.sendMessage(this);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public byte[] getPayload() {
		return payload;
	}
}
