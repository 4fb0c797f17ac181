/*
 * Lists messaging event kinds: direction, outcome, and the connecting or terminated states.
 */
package org.fenvavia.ngn.events;

public enum NgnMessagingEventTypes {
	INCOMING,
	OUTGOING,
	
	SUCCESS,
	FAILURE,
	
	MESSAGING_EVENT_CONNECTING,
	MESSAGING_EVENT_TERMINATED

}
