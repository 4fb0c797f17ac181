package com.belrino.tiger.sip;

import com.belrino.tiger.api.PresenceStatus;

/**
 * Sip unregister task.
 */
class UnregisterTask implements Runnable {

    final SipLoginManager owner;

    UnregisterTask(final SipLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Unregisters and reports OFFLINE with reason 106, also once provisioning has cleared the
        // account (logout, deactivation).
        // unRegister sip is ok, then notify cores logout
        owner.sipService.unRegister();
        owner.notifyListener(PresenceStatus.OFFLINE, 106);
    }
}
