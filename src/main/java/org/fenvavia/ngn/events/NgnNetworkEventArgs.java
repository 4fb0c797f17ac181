/*
 * Holds the kind of a network event, which is set through the constructor.
 */
package org.fenvavia.ngn.events;

public class NgnNetworkEventArgs extends NgnEventArgs {

public NgnNetworkEventArgs(long id , NgnNetworkEventTypes eventType, String szPhrase, byte[] opaque){
	this.eventType = eventType;
}

public NgnNetworkEventTypes eventType;
}
