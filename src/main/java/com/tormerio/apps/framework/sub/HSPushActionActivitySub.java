/*
 * Push-action activity that registers the shared framework instance as an observer when created.
 * On resume it shows a push-action alert built from the base's pushData whenever the base says it
 * should. A button press goes to the base's handleButtonClick and then closes the activity, and
 * dismissing the alert closes it too.
 */
package com.tormerio.apps.framework.sub;

import android.os.Bundle;

import com.tormerio.pushaction.PushActionActivity;
import com.tormerio.pushaction.PushActionAlert;
import com.tormerio.pushaction.PushActionAlertListener;
import com.tormerio.pushaction.PushActionObservable;
import com.tormerio.log.Logger;

public class HSPushActionActivitySub extends PushActionActivity implements PushActionAlertListener {
	/**
	 * Replaced with a new alert on each resume that shows one.
	 */
	protected PushActionAlert alert;

	@Override
	protected void dismissAlert() {
		// Finishes the activity before the base dismissal runs.
		finish();
		super.dismissAlert();
	}

	@Override
	public void onAlertButtonClicked(int which) {

		this.handleButtonClick(which);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushActionObservable.getInstance().addObserver(FrameworkApp.reportMarketInfo());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getIntent().removeExtra("iHSPushTag");

	}

	@Override
	protected void onResume() {

		super.onResume();
		Logger.debug("pushsession", "HSPushActionActivitySub onresume entranced ");
		// pushData is dereferenced here before the show check, so it must be non-null on every
		// resume.
		String receivedNotificationString = pushData.toString();
		Logger.debug("pushsession", "gcmpart receive push message is " + receivedNotificationString);
		if (this.shouldShowAlert()) {

			Logger.debug("pushsession", "prepare to show alert");

			alert = new PushActionAlert();
			alert.show(this, pushData, this);
		}
	}
}
