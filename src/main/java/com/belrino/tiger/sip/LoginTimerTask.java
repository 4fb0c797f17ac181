/*
 * TimerTask armed by scheduleLogin on a fresh Timer; when it fires it calls the owner's login() on
 * the timer thread.
 */
package com.belrino.tiger.sip;

import java.util.TimerTask;

/**
 * Timer task for login.
 */
class LoginTimerTask extends TimerTask {

    final SipLoginManager owner;

    LoginTimerTask(final SipLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.login();
    }
}
