/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: a StackEvent of the SIP stack.
 */
package org.fenvavia.tinyWRAP;

public class StackEvent extends SipEvent {
	StackEvent(short code, String phrase, SipSession session) {
		super(code, phrase, session);
	}
}
