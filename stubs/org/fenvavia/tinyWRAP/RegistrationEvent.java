/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: a RegistrationEvent of the SIP stack.
 */
package org.fenvavia.tinyWRAP;

public class RegistrationEvent extends SipEvent {
	RegistrationEvent(short code, String phrase, SipSession session) {
		super(code, phrase, session);
	}
}
