/*
 * Registers the owning receiver's packet listener, filtered to the aa packet class, on each newly
 * created connection that is an ah.
 */
package com.belrino.tiger.xmpp;

import org.b.a.a.e;
import org.b.a.ah;
import org.b.a.c_2;
import org.b.a.h;
import org.b.b.c.aa;

class ConnectionRegistrar implements h {
	final SmsReceiver owner;
	ConnectionRegistrar(SmsReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void a(c_2 connection) {
		if(connection instanceof ah) {
			connection.a(owner.packetListener, new e(aa.class));
		}
	}
}
