/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: one media event.
 */
package org.fenvavia.tinyWRAP;

/**
 * Carries one media event's fields; getCallSessionId gives -1 when the event has no session.
 */
public class MediaEvent {
	private final tmedia_event_type_t type;
	private final tmedia_event_code_t code;
	private final String phrase;
	private final MediaSessionMgr session;
	private final String sdp;

	MediaEvent(tmedia_event_type_t type, tmedia_event_code_t code, String phrase, MediaSessionMgr session, String sdp) {
		this.type = type;
		this.code = code;
		this.phrase = phrase;
		this.session = session;
		this.sdp = sdp;
	}

	public tmedia_event_type_t getType() {
		return type;
	}

	public tmedia_event_code_t getCode() {
		return code;
	}

	public String getPhrase() {
		return phrase;
	}

	public MediaSessionMgr getMediaSession() {
		return session;
	}

	public String getSdp() {
		return sdp;
	}

	/** The id the session was created with. */
	public long getCallSessionId() {
		return session != null ? session.id : -1;
	}
}
