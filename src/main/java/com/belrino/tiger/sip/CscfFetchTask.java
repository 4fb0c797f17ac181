/*
 * Runnable queued on the login manager's executor that builds a CscfRequester for the owner and
 * asks it for the server address.
 */
package com.belrino.tiger.sip;

class CscfFetchTask implements Runnable {

    final SipLoginManager owner;

    CscfFetchTask(final SipLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new CscfRequester(owner).requestServer();
    }
}
