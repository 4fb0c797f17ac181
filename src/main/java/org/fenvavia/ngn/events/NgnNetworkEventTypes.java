package org.fenvavia.ngn.events;

/**
 * Kinds of NgnNetworkEventArgs.
 */
public enum NgnNetworkEventTypes {
}
