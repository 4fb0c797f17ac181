package com.belrino.tiger.util;

import android.os.Handler;
import android.os.Message;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;

/**
 * Handles message 100, which carries a CallSession: an idle session whose caller ID is not "1001"
 * is written to the call log on a new thread. All other messages and sessions are ignored.
 */
public class MessageHandler extends Handler {
	@Override
	public void handleMessage(Message message) {
		Logger2.debug("handleMessage(), message what = " + message.what);
		
		switch (message.what) {
		case 100:
			CallSession task = (CallSession) message.obj;
			if (task != null && CallState.IDLE == task.getState() && !"1001".equals(task.getCallerId())) {
				dispatchTask(task);
			}
			break;

		default:
			break;
		}
	}

	private void dispatchTask(CallSession task) {
		// A new thread for each session keeps the call-log insert off this handler's thread.
		new Thread(new RequestRunnable(this, task)).start();
	}
}
