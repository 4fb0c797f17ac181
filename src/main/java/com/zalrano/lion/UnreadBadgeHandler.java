package com.zalrano.lion;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrino.tiger.api.PhoneEngine;

/**
 * Refreshes MainActivity's tab badges on message 100: unread missed calls on the history tab and
 * unread messages on the message tab. A badge is hidden at zero.
 */
class UnreadBadgeHandler extends Handler {
	final MainActivity activity;

	UnreadBadgeHandler(MainActivity activity) {
		this.activity = activity;
	}

	private void showCount(int count, android.widget.TextView badge, android.view.ViewGroup wrapper) {
		if (badge == null || wrapper == null) {
			return;
		}
		if (count > 0) {
			badge.setText(String.valueOf(count));
			wrapper.setVisibility(View.VISIBLE);
		} else {
			wrapper.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			showCount(PhoneEngine.getInstance().getDialer().getContent(), activity.historyBadge, activity.historyBadgeWrapper);
			showCount(PhoneEngine.getInstance().getContactManager().getContactCount(), activity.messageBadge, activity.messageBadgeWrapper);
		}
	}
}
