/*
 * Callback that MessageReceiver passes to c_2.a; when its a(...) gets a c_2 that is also an
 * org.b.a.ah, it hands the receiver's shared packetListener and an org.b.a.a.e built from
 * org.b.a.b.f.class to that object's a method.
 */
package com.belrino.tiger.xmpp;

import org.b.a.c_2;

class ChatConnectionListener
    implements org.b.a.h
{
	final MessageReceiver owner;

    ChatConnectionListener(MessageReceiver owner)
    {
        super();
        this.owner = owner;
    }

    public void a(final c_2 finalConnection)
    {
        if (finalConnection instanceof org.b.a.ah)
        {
            // add packet listener to the connection
            finalConnection.a(owner.packetListener,
                    new org.b.a.a.e(org.b.a.b.f.class));
        }
    }
}
