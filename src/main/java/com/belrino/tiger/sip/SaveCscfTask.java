/*
 * Writes a CSCF host and TCP port into the app's private shared preferences, which are named after
 * the package. onCscfAddressReady reads these two keys back when the server supplies no address,
 * so the key names must match there. commit() blocks until the write finishes, and it runs on the
 * thread started for this task.
 */
package com.belrino.tiger.sip;

import android.content.Context;

/**
 * Task to save cscf address asynchronously.
 */
class SaveCscfTask implements Runnable {

    final SipLoginManager owner;
    private final String cscfHost;
    private final int cscfPort;

    SaveCscfTask(final SipLoginManager owner, final String cscfHost,
                    final int cscfPort) {
        this.owner = owner;
        this.cscfHost = cscfHost;
        this.cscfPort = cscfPort;
    }

    @Override
    public void run() {
        owner.host.getContext().getSharedPreferences(
                        owner.host.getContext().getPackageName(), Context.MODE_PRIVATE)
                                .edit()
                                .putString("pref_key_cscf_server_ip", cscfHost)
                                .putInt("pref_key_cscf_server_tcp_port", cscfPort)
                                .commit();
    }
}
