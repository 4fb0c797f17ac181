/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: media kinds of a session.
 */
package org.fenvavia.tinyWRAP;

public enum twrap_media_type_t {
	twrap_media_none,
	twrap_media_audio,
	twrap_media_video,
	twrap_media_audiovideo
}
