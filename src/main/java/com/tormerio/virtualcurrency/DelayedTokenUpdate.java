/*
 * Registers the broadcast token only when a user id is set and the token differs from
 * getDeviceToken2's value, then clears registerThread in every case so later registrations can
 * start.
 */
package com.tormerio.virtualcurrency;

import android.text.TextUtils;

class DelayedTokenUpdate		implements Runnable {

	final DelayedTokenStart delayedTask;
	private final String token;
	
	DelayedTokenUpdate(DelayedTokenStart delayedTask, String token) {
		this.delayedTask = delayedTask;
		this.token = token;
	}

	
	public void run(){
		if ( !TextUtils.isEmpty(delayedTask.receiver.creditManager.userId) && !token.equals(delayedTask.receiver.creditManager.getDeviceToken2()))
			delayedTask.receiver.creditManager.registerUserWithToken(token);
		delayedTask.receiver.creditManager.registerThread = null;
	}

}
