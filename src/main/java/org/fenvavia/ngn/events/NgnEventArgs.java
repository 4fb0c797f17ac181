package org.fenvavia.ngn.events;

/**
 * Base of every event the SIP and media services hand to their listeners.
 */
public class NgnEventArgs {

	public NgnEventArgs() {
	}
}
