/*
 * Thread body started by refreshCredit2; fetchCredit clears refreshThread in its own finally
 * block, so nothing is cleared here.
 */
package com.tormerio.virtualcurrency;

class RefreshCreditRunnable		implements Runnable {

	final CreditManager creditManager;
	private final boolean forceRefresh;

	RefreshCreditRunnable(CreditManager creditManager, boolean forceRefresh) {
		this.creditManager = creditManager;
		this.forceRefresh = forceRefresh;
	}


	public void run() {
		creditManager.fetchCredit(forceRefresh);
	}

}
