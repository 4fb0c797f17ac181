/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: a DialogEvent of the SIP stack.
 */
package org.fenvavia.tinyWRAP;

public class DialogEvent extends SipEvent {
	DialogEvent(short code, String phrase, SipSession session) {
		super(code, phrase, session);
	}
}
