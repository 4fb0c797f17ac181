package com.zalrano.lion;

/**
 * The sounds RingtonePlayer plays.
 */
public enum RingtoneType {
	RING_INCOMING_CALL,
	RING_RINGBACK_TONE,
	RING_INCOMING_MESSAGE,
	RING_MESSAGE_SENT
}
