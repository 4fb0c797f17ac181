/*
 * Handles clicks from the normal panel's buttons by view id. Mute and hold toggle their
 * CallControls flags only while a call is ACTIVE or HOLD. Speaker toggles with no check. Keypad
 * swaps the screen to the dialpad. Carrier asks for confirmation before switching to a regular
 * call. Contacts opens CallingContactActivity.
 */
package com.zalrano.lion.call;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger;
import com.belrino.tiger.api.CallSession;

class NormalPanelClickListener implements View.OnClickListener
{
	final NormalPanel panel;

	NormalPanelClickListener(NormalPanel normalPanel)
	{
		this.panel = normalPanel;
	}

	public void onClick(View view)
	{
		// bool1 is never reassigned, so it serves as the false value for each toggle below.
		boolean bool1 = false;
		int i = view.getId();
		Logger.log("onClick() of normal panel, view id = " + i);
		switch (i)
		{
		case R.id.calling_mute:
			if (this.panel.activity.screenWakeController.isCallActiveOrHeld())
			{
				CallControls localCallControls = this.panel.activity.screenWakeController;
				boolean bool2;
				if (!this.panel.activity.screenWakeController.isMuted()) {
					bool2 = true;
				} else {
					bool2 = bool1;
				}
				localCallControls.setMuted(bool2);
			}
			break;
		case R.id.calling_keypad:
			// Weight 1 gives the container room for the keypad; IncomingPanelShowListener later
			// restores weight 0 and the hidden views.
			this.panel.activity.setContainerWeight(1);
			this.panel.activity.dialpadPanel.setVisibility(0);
			this.panel.activity.ringPanel.setVisibility(8);
			this.panel.rootLayout.setVisibility(8);
			this.panel.activity.avatarView.setVisibility(8);
			this.panel.activity.hideKeypadButton.setVisibility(0);
			// On screens 640 px wide or narrower the peer info is hidden as well: e.g. 480 hides
			// it, while 720 keeps it.
			if (this.panel.activity.screenWidth <= 640) {
				this.panel.activity.peerInfoWrapper.setVisibility(8);
			}
			break;
		case R.id.calling_speaker:
		{
			CallControls localCallControls2 = this.panel.activity.screenWakeController;
			boolean bool3;
			if (!this.panel.activity.screenWakeController.isSpeakerOn()) {
				bool3 = true;
			} else {
				bool3 = bool1;
			}
			localCallControls2.setSpeakerOn(bool3);
			break;
		}
		case R.id.calling_carrier:
		{
			CallSession localCallSession = this.panel.activity.callManager.getCurrentSession();
			// Requires a session in an active state, a SIM, and not a test call; otherwise the
			// click does nothing.
			if ((localCallSession != null) && (localCallSession.getState().isActive()) && (this.panel.activity.hasSim) && (!this.panel.activity.isTestCall))
			{
				// The dialog is built only while the activity's currentDialog is null. While that
				// field stays set, its message and confirm listener belong to the session it was
				// built for. KeypadPanel.hide also dismisses this same field.
				if (this.panel.activity.currentDialog == null)
				{
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.panel.activity);
					localBuilder.setTitle(R.string.calling_switch_to_regular_call);
					localBuilder.setMessage(localCallSession.getCallerId());
					localBuilder.setCancelable(false);
					localBuilder.setPositiveButton(R.string.welcome_continue, new CarrierSwitchConfirmListener(this, localCallSession));
					localBuilder.setNegativeButton(R.string.cancel, null);
					this.panel.activity.currentDialog = localBuilder.create();
				}
				// Skips show if the dialog is already on screen, so repeated clicks do not stack
				// it.
				if (!this.panel.activity.currentDialog.isShowing()) {
					this.panel.activity.currentDialog.show();
				}
			}
			break;
		}
		case R.id.calling_hold:
			if (this.panel.activity.screenWakeController.isCallInProgress())
			{
				CallControls localCallControls3 = this.panel.activity.screenWakeController;
				boolean bool4;
				if (!this.panel.activity.screenWakeController.isOnHold()) {
					bool4 = true;
				} else {
					bool4 = bool1;
				}
				localCallControls3.setOnHold(bool4);
			}
			break;
		case R.id.calling_contacts:
			this.panel.activity.startActivity(new Intent(this.panel.activity, CallingContactActivity.class));
			break;
		default:
			break;
		}
	}
}
