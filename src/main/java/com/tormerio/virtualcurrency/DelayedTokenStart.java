/*
 * Posted by TokenReceiver 3 seconds after a token arrived while a registration ran; if the guard
 * is free then, it starts a DelayedTokenUpdate for that token, otherwise the token is dropped.
 */
package com.tormerio.virtualcurrency;

class DelayedTokenStart		implements Runnable {

	final TokenReceiver receiver;
	private final String token;
	
	DelayedTokenStart(TokenReceiver receiver, String token) {
		this.receiver = receiver;
		this.token = token;
	}
	
	
	public void run() {
		if ( receiver.creditManager.registerThread == null ) {
			receiver.creditManager.registerThread = new Thread(new DelayedTokenUpdate(this, token));
			receiver.creditManager.registerThread.start();
		}
	}

}
