/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: kinds of INVITE-dialog event.
 */
package org.fenvavia.tinyWRAP;

public enum tsip_invite_event_type_t {
	/** an INVITE from the network: a new incoming call */
	tsip_i_newcall,
	/** a response to a request this side sent (INVITE, BYE) */
	tsip_ao_request,
	/** the dialog ended (BYE either way, CANCEL, a final error response, a rejection); code and phrase tell why */
	tsip_dialog_terminated
}
