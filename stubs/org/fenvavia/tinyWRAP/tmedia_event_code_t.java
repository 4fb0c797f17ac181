/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: what a media event reports.
 */
package org.fenvavia.tinyWRAP;

public enum tmedia_event_code_t {
	tmedia_event_code_engine_started,
	tmedia_event_code_engine_stopped,
	tmedia_event_code_engine_failed_to_start,
	tmedia_event_code_engine_failed_to_stop,

	tmedia_event_local_payload_ready,
	tmedia_event_local_payload_failed,
	tmedia_event_local_candidate_ready,
	tmedia_event_remote_payloads_matched,
	tmedia_event_remote_payloads_not_matched,
	tmedia_event_remote_candidates_ready,
	tmedia_event_remote_candidates_failed,
	tmedia_event_ice_transport_ready,
	tmedia_event_ice_transport_failed,
	tmedia_event_ice_media_ready,
	tmedia_event_stream_deactive
}
