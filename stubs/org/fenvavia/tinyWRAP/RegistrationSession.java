/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: the REGISTER dialog of a stack.
 */
package org.fenvavia.tinyWRAP;

public class RegistrationSession extends SipSession {
	public RegistrationSession(SipStack stack) {
		super(stack);
	}

	public boolean register_() {
		return Network.register(this);
	}
}
