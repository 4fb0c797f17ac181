/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: the callback a media engine
 * reports engine, session and stream events to (on the engine's own media thread).
 */
package org.fenvavia.tinyWRAP;

public class MediaCallback {
	public int OnEvent(MediaEvent event) {
		return 0;
	}
}
