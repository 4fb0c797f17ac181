package org.fenvavia.ngn.events;

/**
 * Kinds of NgnMediaPluginEventArgs.
 */
public enum NgnMediaPluginEventTypes {
}
