/*
 * Finishes the terminated call once the redial dialog started by CallTerminateAlertListener is
 * dismissed, reaching the activity through the alert listener it was built with.
 */
package com.zalrano.lion.call;

import android.content.DialogInterface;

import com.belrino.tiger.api.CallSession;

class CallTerminateDismissListener implements DialogInterface.OnDismissListener
{
    final CallTerminateAlertListener alertListener;
    private final CallSession call;

    CallTerminateDismissListener(CallTerminateAlertListener callTerminateAlertListener, CallSession session)
    {
        this.alertListener = callTerminateAlertListener;
        this.call = session;
    }

    public void onDismiss(DialogInterface dialogInterface)
    {
        this.alertListener.activity.finishCall(this.call);
    }
}
