/*
 * Runnable posted 2 seconds after showDialogIfNeeded decides to show a prompt. If a call session
 * exists, it hands the controller to CreditDialogManager so the prompt waits for the call to end.
 * Otherwise it opens the earn page at once through launchEarnPage.
 */
package com.tormerio.virtualcurrency.freecredit;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.PhoneEngine;

class ShowDialogTask implements Runnable {

	final CreditDialogController controller;

	ShowDialogTask(CreditDialogController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		if (PhoneEngine.getInstance().getCallManager() != null && PhoneEngine.getInstance().getCallManager().getCurrentSession() != null) {
			Logger2.log("is make call");
			if (PhoneEngine.getInstance().getCallManager().getCurrentSession() != null) {
				CallSession call = PhoneEngine.getInstance().getCallManager().getCurrentSession();
				CreditDialogManager.getInstance().bindController(controller, call);
			}
		} else {
			Logger2.log("showEarn$25Dialog ,context =" + controller.context);
			controller.launchEarnPage();
		}
	}
}
