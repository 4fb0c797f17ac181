/*
 * Handles the button of a call-terminated alert. For an outgoing call it redials the same caller
 * id through CallLauncher and passes a dismiss listener that later finishes the old call; for an
 * incoming call it only logs.
 */
package com.zalrano.lion.call;

import android.content.DialogInterface;

import com.tormerio.log.Logger;
import com.zalrano.lion.util.CallLauncher;
import com.belrino.tiger.api.CallSession;

class CallTerminateAlertListener implements DialogInterface.OnClickListener
{
	final CallActivity activity;
	private final CallSession call;

	CallTerminateAlertListener(CallActivity callActivity, CallSession session)
	{
		activity = callActivity;
		call = session;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		if (call.isOutgoing()) {
			CallLauncher.startCall(activity, call.getCallerId(), activity.contact, false, CallLauncher.kCallFromWhere_CallTerminateAlert, new CallTerminateDismissListener(this, call));
		} else {
			Logger.log("onClick() of callNumberListener, Call number when incoming call? It's impossible");
		}
	}
}
