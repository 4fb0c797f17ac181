/*
 * Dialog button handler that only finishes the call it was built with, through the activity;
 * unlike EndCallAndResetListener it does not log out.
 */
package com.zalrano.lion.call;

import android.content.DialogInterface;

import com.belrino.tiger.api.CallSession;

class EndCallDialogListener implements DialogInterface.OnClickListener
{
	final CallActivity activity;
	private final CallSession call;

	EndCallDialogListener(CallActivity callActivity, CallSession session)
	{
		activity = callActivity;
		call = session;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		activity.finishCall(call);
	}
}
