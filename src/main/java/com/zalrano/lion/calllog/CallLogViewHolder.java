/*
 * Caches one call-log row's views so that CallLogAdapter.getView can refill a recycled row without
 * looking them up again.
 */
package com.zalrano.lion.calllog;

import android.widget.ImageView;
import android.widget.TextView;

final class CallLogViewHolder {

	final CallLogAdapter adapter;
	TextView directionText;
	ImageView resultIcon;
	TextView dateText;
	TextView timeAndResultText;
	TextView typeText;

	CallLogViewHolder(CallLogAdapter callLogAdapter) {
		super();
		adapter = callLogAdapter;
	}
}
