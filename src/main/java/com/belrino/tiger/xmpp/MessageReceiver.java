/*
 * Attaches MessagePacketListener to XMPP connections. The constructor passes a
 * ChatConnectionListener to c_2.a, and if the register reports a connection, it also attaches the
 * same packetListener directly to that connection with an org.b.a.a.e built from
 * org.b.a.b.f.class.
 */
package com.belrino.tiger.xmpp;

import org.b.a.c_2;

public class MessageReceiver
{
    org.b.a.m packetListener = new MessagePacketListener(this);

    XmppManager context;

    public MessageReceiver(XmppManager context)
    {
        this.context = context;
        c_2.a(new ChatConnectionListener(this));

        if (context.getRegister().isConnected())
        {
            context.getRegister().getConnection().a(packetListener,
                    new org.b.a.a.e(org.b.a.b.f.class));
        }
    }
}
