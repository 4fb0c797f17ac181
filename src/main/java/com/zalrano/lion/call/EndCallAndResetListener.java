/*
 * Dialog button handler that finishes the given call through the activity and then logs the
 * account out through the phone engine's account service, in that order.
 */
package com.zalrano.lion.call;

import android.content.DialogInterface;

import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.PhoneEngine;

class EndCallAndResetListener implements DialogInterface.OnClickListener
{
	final CallActivity activity;
	private final CallSession call;

	EndCallAndResetListener(CallActivity callActivity, CallSession session)
	{
		activity = callActivity;
		call = session;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		activity.finishCall(call);
		PhoneEngine.getInstance().getAccountService().logout();
	}
}
