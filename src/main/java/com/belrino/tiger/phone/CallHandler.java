/*
 * Runs the periodic quality poll for one call on the handler's thread. While the call is ACTIVE,
 * each MSG_CALL_POLL passes the session id string to candidateParser and posts code 101 when the
 * resulting quality changes. It also posts code 102 with the raw string when debug logging is on,
 * then schedules the next poll. In any other state the chain stops.
 */
package com.belrino.tiger.phone;

import android.os.Handler;
import android.os.Message;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.SignalQuality;

class CallHandler extends Handler {

	/**
	 * Held strongly, so the call stays reachable while a poll message is queued.
	 */
	final AbstractCall call;

	CallHandler(AbstractCall call) {
		this.call = call;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger2.debug("handleMessage(), message what = " + msg.what);
		switch (msg.what) {
		case AbstractCall.MSG_CALL_POLL: {
			// No reschedule happens outside ACTIVE, so a poll that runs after the call leaves
			// ACTIVE ends the chain.
			if (CallState.ACTIVE == call.callState) {
				String SDP = call.getSessionId();

				SignalQuality quality = call.candidateParser.update(SDP);
				if (call.quality != quality) {
					call.quality = quality;
					call.listeners.notifyHandlers(101, quality);
				}

				if (Logger2.isDebugEnabled()) {
					call.listeners.notifyHandlers(102, SDP);
				}

				call.pollHandler.sendEmptyMessageDelayed(AbstractCall.MSG_CALL_POLL,
						AbstractCall.POLL_INTERVAL);
			}
			break;
		}
		default:
			break;
		}
	}
}
