/*
 * Starts a SIP registration on the login manager's executor. If the stack is already connecting or
 * connected, it unregisters first. It then arms a 60-second timeout timer and asks the SIP service
 * to register with the owner's preferences. If no outcome event cancels that timer in time,
 * RegisterTimeoutTask resets regStatus to IDLE and reports OFFLINE.
 */
package com.belrino.tiger.sip;

import java.util.Timer;

import org.fenvavia.ngn.sip.NgnSipSession.ConnectionState;

import com.tormerio.log.Logger2;

/**
 * Mainly to start Register.
 */
class RegisterTask implements Runnable {

    final SipLoginManager owner;

    RegisterTask(final SipLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        ConnectionState conState = owner.sipService.getRegistrationState();
        Logger2.info("login(), registrationState is " + conState.toString());
        if (conState == ConnectionState.CONNECTING
                || conState == ConnectionState.CONNECTED) {
            owner.sipService.unRegister();
        }

        // Set timer task for registration timeout.
        owner.cancelRegisterTimer();
        // The earlier cancelRegisterTimer call leaves at most one timeout pending; registration
        // and stack outcome events cancel this one.
        owner.registerTimeoutTimer = new Timer();
        owner.registerTimeoutTimer.schedule(new RegisterTimeoutTask(this),
                60000L);

        // start registration.
        owner.sipService.register(owner.sipPreferences);
    }
}
