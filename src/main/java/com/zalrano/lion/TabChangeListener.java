package com.zalrano.lion;

import android.widget.TabHost;

/**
 * Shows the fragment of the tab the user picked.
 */
class TabChangeListener implements TabHost.OnTabChangeListener {
	final MainActivity activity;

	TabChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		activity.switchTabByTag(tabId);
	}
}
