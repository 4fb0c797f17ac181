/*
 * Event whose type is fixed to GCM_TOKEN_RECEIVED, carrying a token and a sender id.
 */
package com.tormerio.event;

public class GcmTokenEvent extends AppEvent{


	private String senderId;
	private String token;

	/**
	 * The token comes before senderId.
	 */
	public GcmTokenEvent(String token, String senderId) {
		super(EventType.GCM_TOKEN_RECEIVED);

		this.token = token;
		this.senderId = senderId;
	}

	public String getToken() {
		return token;
	}

	public String getSenderId() {
		return senderId;
	}
}
