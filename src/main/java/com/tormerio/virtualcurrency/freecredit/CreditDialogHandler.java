/*
 * Handler that resumes a prompt held back during a call. On message 100 carrying a CallSession
 * that has gone IDLE, it detaches itself from that call and runs the manager's pending controller
 * once.
 */
package com.tormerio.virtualcurrency.freecredit;

import android.os.Handler;
import android.os.Message;

import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;

class CreditDialogHandler extends Handler {
	final CreditDialogManager manager;
	CreditDialogHandler(CreditDialogManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100: // call status changed
			CallSession call = (CallSession) msg.obj;
			if (call.getState() == CallState.IDLE) {
				call.detachHandler(manager.handler);
				if (manager.creditDialog != null) {
					manager.creditDialog.start3();
					// Cleared so a later IDLE message does not show the prompt again.
					manager.creditDialog = null;
				}
			}
			break;
		}
		super.handleMessage(msg);
	}
}
