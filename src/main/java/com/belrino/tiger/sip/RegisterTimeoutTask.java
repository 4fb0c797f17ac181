package com.belrino.tiger.sip;

import java.util.TimerTask;

import com.belrino.tiger.api.PresenceStatus;

/**
 * Timer task for register time out.
 */
class RegisterTimeoutTask extends TimerTask {

    final RegisterTask registerTask;

    RegisterTimeoutTask(final RegisterTask registerTask) {
        this.registerTask = registerTask;
    }

    @Override
    public void run() {
        // Reset registering status.
        registerTask.owner.regStatus.set(RegStatus.IDLE);

        // Notify listeners for error.
        registerTask.owner.notifyListener(PresenceStatus.OFFLINE, 101);
    }
}
