/*
 * Closes the message screen: hides the soft keyboard for the message input's window, then finishes
 * the activity.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CloseClickListener implements View.OnClickListener
{
	CloseClickListener(MessageToActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// "input_method" is the Context.INPUT_METHOD_SERVICE name.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
		imm.hideSoftInputFromWindow(activity.messageInput.getWindowToken(), 0);
		activity.finish();
	}

	final MessageToActivity activity;
}
