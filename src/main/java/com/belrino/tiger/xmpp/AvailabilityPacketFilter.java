package com.belrino.tiger.xmpp;

import org.b.a.a.c;
import org.b.a.b.j;
import org.b.a.b.l;
import org.b.a.b.n;

class AvailabilityPacketFilter implements c
{
    /**
     * Constructor
     *
     * @param xmppManager the owner
     */
    AvailabilityPacketFilter(XmppManager2 xmppManager) {
        this.owner = xmppManager;
    }
    final XmppManager2 owner;

    /**
     * Return true if the packet is an availability notification
     *
     * @param packet the packet to filter
     * @return true if the packet is an availability notification
     */
    @Override
    public boolean a(j packet) {
        boolean result = false;

        // Only available and unavailable presence packets pass; subscription types are left to
        // SubscriptionPacketFilter.
        if(packet instanceof l) {
            final l presence = (l) packet;

            result = n.available == presence.a() ||
                n.unavailable == presence.a();
        }
        return result;
    }
}
