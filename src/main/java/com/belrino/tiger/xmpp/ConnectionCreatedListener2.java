/*
 * Callback bound to an XmppRosterHelper: each c_2 given to a(...) is logged, stored in the
 * helper's connection field, and then given the helper's packetListener together with an
 * org.b.a.a.e built from org.b.a.b.t.class.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import org.b.a.c_2;

class ConnectionCreatedListener2
    implements org.b.a.h
{
	final XmppRosterHelper owner;

    ConnectionCreatedListener2(XmppRosterHelper xmppRosterHelper)
    {
        super();
        this.owner = xmppRosterHelper;
    }

    public void a(final c_2 createdConnection)
    {
        Logger2.log("connectionCreated(), connection = " + createdConnection);
        owner.connection = createdConnection;
        createdConnection.a(owner.packetListener,
        		new org.b.a.a.e(org.b.a.b.t.class));
    }
}
