/*
 * Thread body of the delayed registration: registers the current device token, then frees
 * registerThread for later registrations.
 */
package com.tormerio.virtualcurrency;

class DelayedRegisterUser		implements Runnable {

	final DelayedRegisterRunnable delayedRegister;

	DelayedRegisterUser(DelayedRegisterRunnable delayedRegister) {
		this.delayedRegister = delayedRegister;
	}


	public void run() {
		delayedRegister.creditManager.registerUserWithToken(delayedRegister.creditManager.getDeviceToken2());
        delayedRegister.creditManager.registerThread = null;
	}

}
