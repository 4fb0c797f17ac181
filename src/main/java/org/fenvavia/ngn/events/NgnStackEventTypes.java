package org.fenvavia.ngn.events;

/**
 * SIP stack life cycle; ERR_DISCONNECTED means the connection to the P-CSCF was lost.
 */
public enum NgnStackEventTypes {
	START_OK,
	START_NOK,
	STOP_OK,
	STOP_NOK,
	ERR_DISCONNECTED
}
