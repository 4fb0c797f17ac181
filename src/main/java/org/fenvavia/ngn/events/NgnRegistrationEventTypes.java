package org.fenvavia.ngn.events;

/**
 * Outcomes of a REGISTER: a provisional response, 2xx, or a final error.
 */
public enum NgnRegistrationEventTypes {
	REGISTRATION_OK,
	REGISTRATION_NOK,
	REGISTRATION_INPROGRESS
}
