/*
 * Runnable posted to the phone's work handler that passes a registration event to the login
 * manager. Any exception from the handler is printed and logged as a warning, so it does not
 * escape to the handler thread.
 */
package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;

import com.tormerio.log.Logger2;

class RegistrationEventTask implements Runnable {

    final SipLoginManager owner;
    private final NgnEventArgs args;

    RegistrationEventTask(final SipLoginManager owner, final NgnEventArgs args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void run() {
    	try {
            owner.handleRegisterEvent((NgnRegistrationEventArgs)args);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("getNetworkInterfaces is null");
        }
    }
}
