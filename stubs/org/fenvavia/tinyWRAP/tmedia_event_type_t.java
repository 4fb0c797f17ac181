/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: which part of the media engine
 * raised an event.
 */
package org.fenvavia.tinyWRAP;

public enum tmedia_event_type_t {
	tmedia_event_type_event_engine,
	tmedia_event_type_event_session,
	tmedia_event_type_event_stream
}
