/*
 * Turns incoming org.b.a.b.f packets into stored Message2 records. a(...) drops null packets,
 * packets whose d() text is null or empty, and types other than normal or chat. It keeps only the
 * text before the first '/' of both the sender and the own address, then inserts the message into
 * MessageStore and logs the receive in MessageStats. A normal-type packet that carries a
 * jabber:x:delay extension gets its creation time from that extension.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.MessageStats;
import com.belrino.tiger.audio.TextMessage;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.dao.MessageStore;

class MessagePacketListener implements org.b.a.m
{
	final MessageReceiver owner;

    MessagePacketListener(MessageReceiver owner)
    {
        super();
        this.owner = owner;
    }

    public void a(org.b.a.b.j packet)
    {
        Logger2.log("processPacket()");

        if (null == packet)
        {
            Logger2.log("processPacket(), packet is null");
            return;
        }
        // Any packet that is not an org.b.a.b.f throws ClassCastException here; both places that
        // register this listener pair it with an org.b.a.a.e built from org.b.a.b.f.class.
        org.b.a.b.f message = (org.b.a.b.f) packet;
        if ((null == message.d()) || message.d().length() == 0)
        {
            Logger2.log("processPacket(), body is null or length is 0");
            return;
        }

        Logger2.log("processPacket(), message = " + message.d());
        if (org.b.a.b.i.normal != message.a()
                && org.b.a.b.i.chat != message.a())
        {
            Logger2.log("processPacket(), message type is not normal or chat");
            return;
        }

        String content = message.d();
        // Index 0 of the split keeps the text before the first slash, so 'name@host/tag' becomes
        // 'name@host', and a string with no slash is kept whole.
        String fromNumber = message.j().split("\\/")[0];
        String toNumber = owner.context.getRegister().getConnection().d().split("\\/")[0];
        Logger2.log("processPacket(), from:" + fromNumber + ", to:" + toNumber);

        Message2 AddMsg = new Message2(PhoneType.XMPP_PHONE,
                CallType.XMPP_TO_XMPP, fromNumber, toNumber, new TextMessage(content),
                false, MessageStatus.SUCCESS);

        // Only normal-type packets are checked for a delay extension; chat-type messages keep
        // whatever creation time the new Message2 starts with.
        if (org.b.a.b.i.normal == message.a())
        {
            org.b.b.c.n delay =
                    (org.b.b.c.n) packet.j("jabber:x:delay");

            // delayed (offline) messages keep their original time stamp
            if (null != delay)
            {
                long timeStamp = delay.d().getTime();
                AddMsg.setCreateTime(timeStamp);
            }
        }

        // insert message
        MessageStore.getInstance().insertMessage(AddMsg);
        MessageStats.logReceived("Gtalk", AddMsg.getContent().getType()
                .toString());
    }

}
