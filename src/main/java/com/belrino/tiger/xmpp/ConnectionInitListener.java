/*
 * Callback created by XmppManager2's constructor: each c_2 given to a(...) is logged and stored as
 * the manager's connection, which fetchProfile later reads. It then gets two listener and filter
 * pairs, SubscriptionPacketListener with SubscriptionPacketFilter and PresenceListener with
 * AvailabilityPacketFilter, all bound to the same manager.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import org.b.a.c_2;

class ConnectionInitListener
    implements org.b.a.h
{
	final XmppManager2 owner;

    ConnectionInitListener(XmppManager2 xmppManager2)
    {
        super();
        this.owner = xmppManager2;
    }

    public void a(final c_2 createdConnection)
    {
        Logger2.log("connectionCreated(), connection = " + createdConnection);
        owner.connection = createdConnection;
        createdConnection.a(new SubscriptionPacketListener(owner),
        		new SubscriptionPacketFilter(owner));
        createdConnection.a(new PresenceListener(owner),
        		new AvailabilityPacketFilter(owner));
    }
}
