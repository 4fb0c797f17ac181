/*
 * Thread body started by registerUser: registers getDeviceToken2's token, then frees
 * registerThread for the next request.
 */
package com.tormerio.virtualcurrency;

class RegisterUserRunnable		implements Runnable {

	final CreditManager creditManager;

	RegisterUserRunnable(CreditManager creditManager) {
		this.creditManager = creditManager;
	}

	
	public void run() {
        creditManager.registerUserWithToken(creditManager.getDeviceToken2());

		creditManager.registerThread = null;
	}

}
