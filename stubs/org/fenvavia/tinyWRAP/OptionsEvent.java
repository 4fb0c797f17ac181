/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: a OptionsEvent of the SIP stack.
 */
package org.fenvavia.tinyWRAP;

public class OptionsEvent extends SipEvent {
	OptionsEvent(short code, String phrase, SipSession session) {
		super(code, phrase, session);
	}
}
