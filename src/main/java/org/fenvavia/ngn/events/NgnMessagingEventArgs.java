package org.fenvavia.ngn.events;

public class NgnMessagingEventArgs extends NgnEventArgs {

	public static final String ACTION_MESSAGING_EVENT = NgnMessagingEventArgs.class.getSimpleName() + ".ACTION_MESSAGING_EVENT";

	/**
	 * For SUCCESS and FAILURE, phrase is the response's reason phrase and from/to the parties of the
	 * MESSAGE that was sent. For INCOMING, date is the Date header and payload the body.
	 */
	public NgnMessagingEventArgs(long sessionId, NgnMessagingEventTypes eventType, String phrase, byte[] payload,
			String from, String to, String date, String contentType) {
		this.sessionId = sessionId;
		this.eventType = eventType;
		this.phrase = phrase;
		this.payload = payload;
		this.from = from;
		this.to = to;
		this.date = date;
		this.contentType = contentType;
	}

	public long sessionId;
	public NgnMessagingEventTypes eventType;
	public String phrase;
	public byte[] payload;
	public String from;
	public String to;
	public String date;
	public String contentType;
}
