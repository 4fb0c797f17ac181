/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: a Java-side audio consumer or
 * producer plugged into a media session (the in-process engine plays and records nothing, so it
 * hands out none).
 */
package org.fenvavia.tinyWRAP;

import java.math.BigInteger;

public class ProxyPlugin {
	private final BigInteger id;

	ProxyPlugin(BigInteger id) {
		this.id = id;
	}

	public BigInteger getId() {
		return id;
	}
}
