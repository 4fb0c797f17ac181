package com.belrino.tiger.xmpp;

import org.b.a.a.c;
import org.b.a.b.j;
import org.b.a.b.l;
import org.b.a.b.n;

class SubscriptionPacketFilter implements c
{

    SubscriptionPacketFilter(XmppManager2 xmppManager) {
        this.owner = xmppManager;
    }
    final XmppManager2 owner;

    /**
     * Return true if the packet is a subscription notification
     *
     * @param packet the packet to filter
     * @return true if the packet is a subscription notification
     */
    @Override
    public boolean a(j packet) {
        boolean result = false;

        // Packets that are not presence packets never match.
        if(packet instanceof l) {
            final l presence = (l) packet;

            // Only the four subscription types pass; available and unavailable are left to
            // AvailabilityPacketFilter.
            result = n.subscribe == presence.a() ||
                n.subscribed == presence.a() ||
                n.unsubscribe == presence.a() ||
                n.unsubscribed == presence.a();
        }
        return result;
    }
}
