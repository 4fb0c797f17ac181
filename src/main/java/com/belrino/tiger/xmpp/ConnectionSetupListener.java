/*
 * Callback bound to an XmppRegister: each c_2 given to a(...) becomes the register's connection
 * field and receives the register's connectionListener through the one-argument a method.
 */
package com.belrino.tiger.xmpp;

import org.b.a.c_2;

/**
 * connection create listener.
 */
class ConnectionSetupListener
    implements org.b.a.h
{
	final XmppRegister owner;

    ConnectionSetupListener(XmppRegister xmppRegister)
    {
        super();
        this.owner = xmppRegister;
    }

    public void a(final c_2 createdConnection)
    {
        owner.connection = createdConnection;
        createdConnection.a(owner.connectionListener);
    }
}
