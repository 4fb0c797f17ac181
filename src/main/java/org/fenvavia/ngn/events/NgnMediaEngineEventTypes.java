package org.fenvavia.ngn.events;

/**
 * Media engine life cycle; ENGINE_EVENT_NONE carries codes that map to none of the others.
 */
public enum NgnMediaEngineEventTypes {
	ENGINE_EVENT_NONE,
	ENGINE_START_OK,
	ENGINE_STOP_OK,
	ENGINE_START_NOK,
	ENGINE_STOP_NOK
}
