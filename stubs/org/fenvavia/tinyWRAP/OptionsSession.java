/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: an OPTIONS request; the network
 * answers 200 OK while the stack is registered.
 */
package org.fenvavia.tinyWRAP;

public class OptionsSession extends SipSession {
	public OptionsSession(SipStack stack) {
		super(stack);
	}

	public boolean send() {
		return Network.sendOptions(this);
	}
}
