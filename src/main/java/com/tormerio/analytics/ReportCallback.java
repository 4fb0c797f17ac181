/*
 * Receives the result of the app-open report request. Success stores the Prefs flag that makes
 * Analytics skip future reports, while failure only logs, so the next launch tries again.
 */
package com.tormerio.analytics;

import com.tormerio.log.Logger2;
import com.tormerio.util.Prefs;
import com.tormerio.remote.config.HttpRequest;
import com.tormerio.remote.config.HttpRequestListener;

class ReportCallback implements HttpRequestListener {

	final Analytics analytics;
	
	ReportCallback(Analytics analytics) {
		this.analytics = analytics;
	}
	
	@Override
	public void onSuccess(HttpRequest request) {
		Logger2.debug(Analytics.TAG, "update finsihed");
		// This literal must stay equal to Analytics.reportedPrefKey, which reportAppOpen reads.
		Prefs.putBoolean("HSAnalyticsAppOpenHasReportedKey", true);
	}

	@Override
	public void onFailure(HttpRequest request, Exception exception) {
		Logger2.debug(Analytics.TAG, "update failed, error msg is:" + exception.getMessage());
	}

}
