/*
 * Callback given the reply collected for a sent packet; the result may be null.
 */
package com.belrino.tiger.xmpp;

interface PacketResultListener {
    public void onResult2(org.b.a.b.j result);
}
