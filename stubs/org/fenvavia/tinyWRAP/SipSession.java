/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: a SIP dialog of one stack, with
 * its own id and From/To addresses.
 */
package org.fenvavia.tinyWRAP;

import java.util.LinkedHashMap;
import java.util.Map;

public class SipSession {
	private static long lastId = 0;

	final SipStack stack;
	private final long id;
	String fromUri;
	String toUri;
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	boolean deleted;

	public SipSession(SipStack stack) {
		this.stack = stack;
		synchronized (SipSession.class) {
			this.id = ++lastId;
		}
		this.fromUri = stack.impu;
	}

	public long getId() {
		return id;
	}

	public boolean setFromUri(String fromUri) {
		this.fromUri = fromUri;
		return fromUri != null && fromUri.length() > 0;
	}

	public boolean setToUri(String toUri) {
		this.toUri = toUri;
		return toUri != null && toUri.length() > 0;
	}

	public String getFromUri() {
		return fromUri;
	}

	public String getToUri() {
		return toUri;
	}

	public boolean setSigCompId(String compId) {
		headers.put("sigcomp-id", compId);
		return true;
	}

	public boolean addHeader(String name, String value) {
		if (name == null || value == null) {
			return false;
		}
		headers.put(name, value);
		return true;
	}

	public void delete() {
		deleted = true;
	}
}
