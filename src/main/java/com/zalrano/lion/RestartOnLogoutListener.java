package com.zalrano.lion;

import android.content.Intent;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;

/**
 * Watches the SIP presence. When the SIP sign-in drops the account (reason 2, the server rejected
 * the identity), the main screen is started again, and with no account it goes to the welcome
 * screen.
 */
class RestartOnLogoutListener implements PresenceListener {
	final HiTalkApplication application;

	RestartOnLogoutListener(HiTalkApplication application) {
		this.application = application;
	}

	@Override
	public void onPresenceChanged(PresenceStatus oldStatus, PresenceStatus newStatus, int reason) {
		Logger2.debug("onPresenceChanged(), " + oldStatus + " -> " + newStatus + ", reason = " + reason);
		if (PresenceStatus.OFFLINE == newStatus && reason == 2 && PhoneEngine.getInstance().getAccountService().getAccount() == null) {
			Intent intent = new Intent(application, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			application.startActivity(intent);
		}
	}
}
