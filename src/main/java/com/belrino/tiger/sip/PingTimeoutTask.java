/*
 * Timer task that sendPing2 schedules 15 seconds after a ping; it calls
 * KeepAliveThread.onPingTimeout.
 */
package com.belrino.tiger.sip;

import java.util.TimerTask;

class PingTimeoutTask extends TimerTask {

    final KeepAliveThread keepAlive;

    PingTimeoutTask(KeepAliveThread keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public void run() {

        this.keepAlive.onPingTimeout();

    }
}
