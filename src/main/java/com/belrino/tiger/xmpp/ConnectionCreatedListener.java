/*
 * Adds the receiver's incoming-call listener to each newly created connection, behind the same
 * filter XmppCallReceiver uses for an already open one: org.b.a.a.b(org.b.a.b.e.b) combined with
 * InitiateCallFilter.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

import org.b.a.c_2;

class ConnectionCreatedListener implements org.b.a.h {
    final XmppCallReceiver receiver;
    
    ConnectionCreatedListener(XmppCallReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public void a(c_2 connection) {
        Logger2.info("XMPPCallReceiver(), connectionCreated(), connection = " + connection);
        final org.b.a.a.a_2 filter = new org.b.a.a.a_2(
                new org.b.a.a.b(org.b.a.b.e.b),
                new InitiateCallFilter(receiver));
        connection.a(receiver.packetListener, filter);
    }
}
