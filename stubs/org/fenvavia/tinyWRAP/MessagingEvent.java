/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: a MESSAGE event, either an
 * incoming MESSAGE (with its parties, date, content type and body) or the response to one sent.
 */
package org.fenvavia.tinyWRAP;

public class MessagingEvent extends SipEvent {
	private final tsip_message_event_type_t type;
	private final String from;
	private final String to;
	private final String contentType;
	private final byte[] payload;
	private final String date;

	MessagingEvent(tsip_message_event_type_t type, short code, String phrase, MessagingSession session,
			String from, String to, String contentType, byte[] payload, String date) {
		super(code, phrase, session);
		this.type = type;
		this.from = from;
		this.to = to;
		this.contentType = contentType;
		this.payload = payload;
		this.date = date;
	}

	public tsip_message_event_type_t getType() {
		return type;
	}

	public MessagingSession getSession() {
		return (MessagingSession) getBaseSession();
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getPayload() {
		return payload;
	}

	public String getDate() {
		return date;
	}
}
