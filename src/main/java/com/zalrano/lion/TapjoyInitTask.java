package com.zalrano.lion;

import com.tapjoy.TapjoyConnect;
import com.tormerio.log.Logger2;

/**
 * Connects the Tapjoy offer wall off the main thread at start-up.
 */
class TapjoyInitTask implements Runnable {
	final HiTalkApplication application;

	TapjoyInitTask(HiTalkApplication application) {
		this.application = application;
	}

	@Override
	public void run() {
		Logger2.debug("Tapjoy connect");
		TapjoyConnect.requestTapjoyConnect(application, Logger2.isDebug() ? "YOUR_TAPJOY_APP_ID_1" : "YOUR_TAPJOY_APP_ID_2",
				Logger2.isDebug() ? "YOUR_TAPJOY_SECRET_1" : "YOUR_TAPJOY_SECRET_2");
	}
}
