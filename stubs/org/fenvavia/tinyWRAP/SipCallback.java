/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: the callback a SIP stack reports
 * its events to. Events arrive on the stack's own network thread, as from the native layer.
 */
package org.fenvavia.tinyWRAP;

public class SipCallback {
	public int OnStackEvent(StackEvent e) {
		return 0;
	}

	public int OnRegistrationEvent(RegistrationEvent e) {
		return 0;
	}

	public int OnInviteEvent(InviteEvent e) {
		return 0;
	}

	public int OnMessagingEvent(MessagingEvent e) {
		return 0;
	}

	public int OnOptionsEvent(OptionsEvent e) {
		return 0;
	}

	public int OnDialogEvent(DialogEvent e) {
		return 0;
	}
}
