/*
 * Thread body for an immediate token update: skips registration when no user id is set or the
 * token equals the current device token, then always clears registerThread.
 */
package com.tormerio.virtualcurrency;

import android.text.TextUtils;

class TokenReceiverUpdate		implements Runnable {

	final TokenReceiver receiver;
	private final String token;
	
	TokenReceiverUpdate(TokenReceiver receiver, String token) {
		this.receiver = receiver;
		this.token = token;
	}

	
	public void run() {
		if ( !TextUtils.isEmpty(receiver.creditManager.userId) && !token.equals(receiver.creditManager.getDeviceToken2()) ) {
			receiver.creditManager.registerUserWithToken(token);
		}
		receiver.creditManager.registerThread = null;
	}

}
