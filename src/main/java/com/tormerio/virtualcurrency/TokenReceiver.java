/*
 * Receives token-update broadcasts for CreditManager and registers the new token on a background
 * thread, sharing the registerThread guard with user registration. When a registration is already
 * running, it tries once more after 3 seconds through DelayedTokenStart.
 */
package com.tormerio.virtualcurrency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.log.Logger2;

class TokenReceiver	extends BroadcastReceiver {

	final CreditManager creditManager;

	TokenReceiver(CreditManager creditManager) {
		this.creditManager = creditManager;
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Logger2.w("onReceive(), action = " + action);

		if( action.equalsIgnoreCase("com.tormerio.push.token.updated.ACTION") ) {
			final String token = intent.getStringExtra("token");
			
			Logger2.w("onReceive(), device token = " + token);
			
			if ( creditManager.registerThread == null ) {
				creditManager.registerThread = new Thread(new TokenReceiverUpdate(this, token));
				creditManager.registerThread.start();
			} else {
				// Only one retry is made; if the guard is still taken after the delay, this token
				// is not registered.
				creditManager.handler.postDelayed(new DelayedTokenStart(this, token), 3000);
			}
		}
	}

}
