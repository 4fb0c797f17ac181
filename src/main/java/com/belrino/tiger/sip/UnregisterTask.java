package com.belrino.tiger.sip;

import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.prov.ProvManager;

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

        // Skipped when provisioning has no account. Otherwise it unregisters and reports OFFLINE
        // with reason 106.
        if (ProvManager.peekInstance().getAccount() != null) {
            // unRegister sip is ok, then notify cores logout
            owner.sipService.unRegister();
            owner.notifyListener(PresenceStatus.OFFLINE, 106);
        }
    }
}
