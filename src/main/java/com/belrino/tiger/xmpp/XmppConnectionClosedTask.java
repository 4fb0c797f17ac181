/*
 * Applies a closed connection on the gtalk handler thread. It reports OFFLINE unless a login is in
 * progress, marks every contact offline and drops pending SMS state. It restarts automatic login
 * only when the close was flagged for reconnect. XmppConnectionListener builds it.
 */
package com.belrino.tiger.xmpp;

import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.dao.GmailContactDao;

class XmppConnectionClosedTask implements Runnable {
        
        final XmppConnectionListener listener;
        /**
         * XmppConnectionListener passes true from its a(Exception) callback and false from a().
         */
        private final boolean shouldReconnect;
        
        XmppConnectionClosedTask(XmppConnectionListener listener, boolean reconnect) {
            this.listener = listener;
            shouldReconnect = reconnect;
        }

        @Override
        public void run() {
            // if current status is CONNECTING, should do nothing
            if (PresenceStatus.CONNECTING != listener.manager.getCurrentStatus()) {
                listener.manager.notifyStatusObservers(PresenceStatus.OFFLINE, 0);
            }

            // These resets run whatever the status or reconnect flag.
            GmailContactDao.getInstance().setAllOffline();

            SmsSender.getInstance().cancelSendingSms();
            XmppManager2.getInstance().clear();

            // reconnect if connection error happened
            if (shouldReconnect) {
                // loginContinuously still applies its own checks (account, password, network,
                // saved status), so no login may be queued.
                listener.manager.loginContinuously();
            }
        }

    }
