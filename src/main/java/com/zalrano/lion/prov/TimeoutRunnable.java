/*
 * Timeout path for MmsVerifier: marks it no longer running and reports TIME_OUT.
 */
package com.zalrano.lion.prov;

class TimeoutRunnable implements Runnable {
    final MmsVerifier controller;

    TimeoutRunnable(MmsVerifier controller) {
        super();
        this.controller = controller;
    }

    public void run() {
        controller.running = false;
        controller.onResult(VerifyResult.TIME_OUT);
    }
}
