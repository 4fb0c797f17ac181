/*
 * Keeps the call's mute, hold and speaker flags and pushes each change to the current call session
 * or to the audio manager, then asks the activity's info panel to redraw. The getters return the
 * stored flags rather than asking the session, so the panel shows what was last requested here.
 */
package com.zalrano.lion.call;

import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;

class CallControls
{
	final CallActivity activity;
	private boolean muted;
	private boolean onHold;
	private boolean speakerOn;

	CallControls(CallActivity callActivity)
	{
		activity = callActivity;
	}

	/**
	 * True only when a current session exists and its state is ACTIVE or HOLD; a null session or
	 * any other state, such as RINGING, gives false.
	 */
	public boolean isCallActiveOrHeld()
	{
		boolean bool = true;
		CallSession localCallSession = activity.callManager.getCurrentSession();
		if ((null == localCallSession) || ((CallState.ACTIVE != localCallSession.getState()) && (CallState.HOLD != localCallSession.getState()))) {
			bool = false;
		}
		return bool;
	}

	/**
	 * Uses the same ACTIVE-or-HOLD test as isCallActiveOrHeld; the normal panel uses this one to
	 * gate the hold button and the other to gate mute.
	 */
	public boolean isCallInProgress()
	{
		boolean bool = true;
		CallSession localCallSession = activity.callManager.getCurrentSession();
		if ((localCallSession == null) || ((CallState.ACTIVE != localCallSession.getState()) && (CallState.HOLD != localCallSession.getState()))) {
			bool = false;
		}
		return bool;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public boolean isOnHold()
	{
		return onHold;
	}

	public boolean isSpeakerOn()
	{
		return speakerOn;
	}

	public void setMuted(boolean inMuted)
	{
		// The flag is stored before the null check, so with no current session isMuted still
		// reports the new value even though no session was changed.
		this.muted = inMuted;
		CallSession localCallSession = activity.callManager.getCurrentSession();
		if (localCallSession != null) {
			localCallSession.setMuted(muted);
		}
		if (activity.infoPanel != null) {
			activity.infoPanel.refresh2();
		}
	}

	public void setOnHold(boolean onHold)
	{
		this.onHold = onHold;
		CallSession localCallSession = activity.callManager.getCurrentSession();
		if (localCallSession != null) {
			localCallSession.setOnHold(this.onHold);
		}
		if (activity.infoPanel != null) {
			activity.infoPanel.refresh2();
		}
	}

	public void setSpeakerOn(boolean inSpeakerOn)
	{
		this.speakerOn = inSpeakerOn;
		// On legacy devices the audio mode is switched to 2, the speakerphone is set, and the mode
		// is put back to 0; other devices set the speakerphone directly.
		if (activity.isLegacyDevice())
		{
			activity.audioManager.setMode(2);
			activity.audioManager.setSpeakerphoneOn(speakerOn);
			activity.audioManager.setMode(0);
		}
		else
		{
			activity.audioManager.setSpeakerphoneOn(this.speakerOn);
		}
		if (activity.infoPanel != null) {
			activity.infoPanel.refresh2();
		}
	}
}
