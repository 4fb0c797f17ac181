package org.fenvavia.ngn.sip;

import java.nio.charset.Charset;

import org.fenvavia.tinyWRAP.MessagingSession;

/**
 * One MESSAGE request; its result comes back as a SUCCESS or FAILURE messaging event carrying
 * getId().
 */
public class NgnMessagingSession extends NgnSipSession {
	private final MessagingSession mSession;

	private NgnMessagingSession(NgnSipStack sipStack) {
		super(sipStack);
		mSession = new MessagingSession(sipStack);
	}

	@Override
	public long getId() {
		return mSession.getId();
	}

	/**
	 * Sends text (UTF-8) from localUri (the stack's IMPU when empty) to remoteUri with the given
	 * Content-Type (text/plain when null) and Subject (none when null). Returns null when the
	 * request could not be sent.
	 */
	public static NgnMessagingSession sendTextMessage(String localUri, String remoteUri, String text, String contentType,
			String subject, NgnSipStack sipStack) {
		if (sipStack == null || remoteUri == null || remoteUri.length() == 0) {
			return null;
		}
		NgnMessagingSession session = new NgnMessagingSession(sipStack);
		if (localUri != null && localUri.length() > 0) {
			session.mSession.setFromUri(localUri);
		}
		session.mSession.setToUri(remoteUri);
		session.mSession.addHeader("Content-Type", contentType != null ? contentType : "text/plain");
		if (subject != null) {
			session.mSession.addHeader("Subject", subject);
		}
		byte[] payload = text != null ? text.getBytes(Charset.forName("UTF-8")) : new byte[0];
		session.mConnectionState = ConnectionState.CONNECTING;
		if (!session.mSession.send(payload)) {
			session.mSession.delete();
			return null;
		}
		return session;
	}
}
