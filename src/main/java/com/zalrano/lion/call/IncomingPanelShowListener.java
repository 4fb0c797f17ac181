/*
 * Click handler that leaves keypad mode on the call screen. It hides the hide-keypad button and
 * the dialpad, restores the peer info and avatar, resets the container weight to 0, and shows
 * either the ring panel or the info panel.
 */
package com.zalrano.lion.call;

import android.view.View;

import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;

class IncomingPanelShowListener implements View.OnClickListener
{
	final CallActivity activity;

	IncomingPanelShowListener(CallActivity callActivity)
	{
		activity = callActivity;
	}

	public void onClick(View view)
	{
		boolean bool = true;
		activity.hideKeypadButton.setVisibility(8);
		activity.peerInfoWrapper.setVisibility(0);
		activity.avatarView.setVisibility(0);
		activity.setContainerWeight(0);
		CallSession localCallSession = activity.callManager.getCurrentSession();
		// bool stays true only for an incoming call still RINGING; then the ring panel is shown
		// and the info panel is gone, and otherwise the reverse.
		if ((localCallSession == null) || (CallState.RINGING != localCallSession.getState()) || (localCallSession.isOutgoing())) {
			bool = false;
		}
		activity.infoPanel.setVisibility2(bool == true ? 8 : 0);
		IncomingPanel localIncomingPanel = activity.ringPanel;
		int i;
		if (bool == true) {
			i = 0;
		} else {
			i = 8;
		}
		localIncomingPanel.setVisibility(i);
		activity.dialpadPanel.setVisibility(8);
	}
}
