/*
 * Carries one REGISTER outcome from NgnSipCallback to the SIP listeners. It is broadcast under
 * ACTION_REGISTRATION_EVENT, which is the class's simple name plus a fixed suffix.
 */
package org.fenvavia.ngn.events;

public class NgnRegistrationEventArgs extends NgnEventArgs {

	public static final String ACTION_REGISTRATION_EVENT = NgnRegistrationEventArgs.class.getSimpleName() + ".ACTION_REGISTRATION_EVENT";

	/**
	 * sipCode and phrase are the status line of the REGISTER response.
	 */
	public NgnRegistrationEventArgs(long sessionId, NgnRegistrationEventTypes eventType, short sipCode, String phrase) {
		this.sessionId = sessionId;
		this.eventType = eventType;
		this.sipCode = sipCode;
		this.phrase = phrase;
	}

	/**
	 * Id of the base session that the REGISTER response belongs to.
	 */
	public long sessionId;
	public NgnRegistrationEventTypes eventType;
	public short sipCode;
	public String phrase;
}
