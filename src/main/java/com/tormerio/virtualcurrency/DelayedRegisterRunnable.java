/*
 * Runs on the Handler thread after registerUser found a registration running; starts a delayed
 * registration only if the guard is free by then.
 */
package com.tormerio.virtualcurrency;

class DelayedRegisterRunnable	implements Runnable {

	final CreditManager creditManager;

	DelayedRegisterRunnable(CreditManager creditManager) {
		this.creditManager = creditManager;
	}

	
	public void run() {
		if ( creditManager.registerThread == null ) {
			creditManager.registerThread = new Thread(new DelayedRegisterUser(this));
			creditManager.registerThread.start();
		}
	}

}
