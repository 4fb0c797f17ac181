/*
 * Logs each remote-config refresh result and each data change at debug level, and does nothing
 * when a refresh starts.
 */
package com.zalrano.lion;

import com.tormerio.log.Logger2;
import com.tormerio.remote.config.RemoteConfigListener;

/**
 * Listens to the application's remote config download (config.ini).
 */
class AppStateListener implements RemoteConfigListener {
	final HiTalkApplication application;

	AppStateListener(HiTalkApplication application) {
		this.application = application;
	}

	@Override
	public void onRefreshed(boolean success) {
		// The success flag is only logged, so a failed refresh leads to no further action here.
		Logger2.debug("remote config refreshed, success = " + success);
	}

	@Override
	public void onDataChanged() {
		Logger2.debug("remote config data changed");
	}

	@Override
	public void onRefreshStarted() {
	}
}
