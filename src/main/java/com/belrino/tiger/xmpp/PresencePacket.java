/*
 * Packet subclass with a null a() body, built and filled in by GtalkFriendListListener before it
 * is sent.
 */
package com.belrino.tiger.xmpp;

class PresencePacket extends org.b.a.b.d {
    final GtalkFriendListListener listener;
    
    PresencePacket(GtalkFriendListListener listener) {
        this.listener = listener;
    }
    
    @Override
    public String a() {
        return null;
    }
}
