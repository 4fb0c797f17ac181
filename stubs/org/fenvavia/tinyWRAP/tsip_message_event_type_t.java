/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: kinds of MESSAGE event.
 */
package org.fenvavia.tinyWRAP;

public enum tsip_message_event_type_t {
	/** a MESSAGE from the network */
	tsip_i_message,
	/** the response to a MESSAGE this side sent */
	tsip_ao_message
}
