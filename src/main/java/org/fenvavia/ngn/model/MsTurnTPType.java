package org.fenvavia.ngn.model;

/**
 * Transport to the TURN server; MsNatContext defaults to UDP.
 */
public enum MsTurnTPType {
	MsTurnTPType_UDP
}
