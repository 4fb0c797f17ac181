package org.fenvavia.ngn.events;

/**
 * Call progress: an incoming INVITE, the provisional responses to an outgoing one, the answer,
 * and the end of the call (sipCode and phrase of NgnInviteEventArgs tell why).
 */
public enum NgnInviteEventTypes {
	INCOMING,
	INPROGRESS,
	RINGING,
	CONNECTED,
	TERMINATED
}
