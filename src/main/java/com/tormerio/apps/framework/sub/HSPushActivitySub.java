/*
 * Push activity that registers the shared framework instance as a push-action observer when
 * created and finishes itself as soon as it resumes.
 */
package com.tormerio.apps.framework.sub;

import android.os.Bundle;

import com.tormerio.pushaction.PushActionObservable;
import com.tormerio.pushaction.PushActivity;

public class HSPushActivitySub extends PushActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushActionObservable.getInstance().addObserver(FrameworkApp.reportMarketInfo());
	}

	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}

}
