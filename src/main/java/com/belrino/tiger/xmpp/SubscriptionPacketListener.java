/*
 * Handles presence packets of the subscribe and unsubscribed types for XmppManager2. After
 * skipping null packets and packets from the own bare address, an unsubscribed packet removes the
 * sender's roster entry through XmppRosterHelper. A subscribe packet is passed to
 * ContactsManager.notifyListeners. Any other type is only logged.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.contacts.ContactsManager;

class SubscriptionPacketListener
    implements org.b.a.m
{
	final XmppManager2 owner;

    SubscriptionPacketListener(XmppManager2 xmppManager2)
    {
        super();
        this.owner = xmppManager2;
    }

    public void a(org.b.a.b.j packet)
    {
        if (null == packet)
        {
            Logger2.log("processPacket(), packet is null ");
        } else
        {
            org.b.a.b.l presence = (org.b.a.b.l) packet;
            // ignore self presence.
            String userId = XmppRegister.getInstance().getConnection().d().split("\\/", 2)[0];
            // Only a sender whose bare address equals the own bare address is treated as self.
            if (presence.j().split("\\/", 2)[0].equals(userId))
            {
                // Give up this packet
                Logger2.log("processPacket(), ignore self presence");
            } else
            {
                Logger2.log("processPacket(), presence = " + presence
                        + ", type = " + presence.a() + ", from = "
                        + presence.j());
                if (org.b.a.b.n.unsubscribed == presence.a())
                {
                    // The full sender string, including any '/' part, is passed on here and to
                    // notifyListeners below; only the self check uses the bare address.
                    XmppRosterHelper.getInstance().removeRosterEntry(presence.j());

                } else if (org.b.a.b.n.subscribe == presence.a())
                {
                    ContactsManager.peekInstance().notifyListeners(presence.j());
                }
            }
        }
    }
}
