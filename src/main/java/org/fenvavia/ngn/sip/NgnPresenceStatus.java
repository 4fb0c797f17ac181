package org.fenvavia.ngn.sip;

/**
 * Presence states a PUBLISH would carry (the service publishes none).
 */
public enum NgnPresenceStatus {
}
