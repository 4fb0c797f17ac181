/*
 * Minimal d subclass, returning null from a(), that SmsPacketListener fills from a received packet
 * and sends over the connection.
 */
package com.belrino.tiger.xmpp;

import org.b.a.b.d;

class GvoiceSmsPacket extends d {
	final SmsPacketListener owner;
	GvoiceSmsPacket(SmsPacketListener owner) {
		this.owner = owner;
	}

	@Override
	public String a() {
		return null;
	}
}
