/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP (a SWIG/JNI layer over a C SIP and
 * media stack that can't be had here): the event codes the stack hands to its callbacks.
 */
package org.fenvavia.tinyWRAP;

public interface tinyWRAPConstants {
	int tsip_event_code_stack_started = 101;
	int tsip_event_code_stack_stopped = 102;
	int tsip_event_code_stack_failed_to_start = 103;
	int tsip_event_code_stack_failed_to_stop = 104;
	int tsip_event_code_stack_disconnected = 105;

	int tsip_event_code_dialog_request_timeout = -4;
}
