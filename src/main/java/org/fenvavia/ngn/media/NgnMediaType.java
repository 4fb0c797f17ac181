package org.fenvavia.ngn.media;

/**
 * Media kinds of a session; MsMediaSession maps each to the native media type.
 */
public enum NgnMediaType {
	Audio,
	AudioVideo,
	Video
}
