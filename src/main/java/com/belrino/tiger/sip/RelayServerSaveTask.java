/*
 * When run, saves a relay server's IP and UDP port to the app's private SharedPreferences, named
 * after the package name.
 */
package com.belrino.tiger.sip;

import android.content.Context;

class RelayServerSaveTask implements Runnable {
    final CallSession session;
    private final String relayIp;
    private final int relayPort;

    RelayServerSaveTask(CallSession callSession, String serverIp, int serverPort) {
        this.session = callSession;
        this.relayIp = serverIp;
        this.relayPort = serverPort;
    }

    @Override
    public void run() {
        // commit() writes to storage synchronously, blocking whichever thread runs this task until
        // the write ends.
        this.session.engine.getContext().getSharedPreferences(session.engine.getContext().getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("pref_key_relay_server_ip", this.relayIp)
                .putInt("pref_key_relay_server_udp_port", this.relayPort)
                .commit();
    }
}
