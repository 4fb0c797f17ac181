package com.tormerio.APlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.tormerio.log.Logger2;
import com.tormerio.websocket.ConnectionState;

import java.util.Timer;
import java.util.TimerTask;

class NetworkReceiver extends BroadcastReceiver {
	final APlusService service;
	final long delayMillis;
	Timer timer;

	NetworkReceiver(APlusService service) {
		this.service = service;
		// delay before connecting once the network is back
		delayMillis = 30 * 1000;
	}

	final void connectNow() {
		// reset delay time
		if (null != service.scheduler) {
			service.scheduler.resetDelay();
		}

		// connect now
		service.tryConnect(true);

		// cancel all the timer related to this schedule
		if (null != timer) {
			timer.cancel();
		}

		timer = null;
	}

	public void cancelTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.log("ihsAPlus", "aplus inner receiver received action is:" + intent.getAction());
		NetworkInfo.State netState = service.getNetworkState(context);
		if (NetworkInfo.State.CONNECTED != netState) {
			// network lost, cancel the pending connect
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
		} else {
			Logger2.log("ihsAPlus", "network is connected....");
			// check web socket connection
			if ((ConnectionState.CONNECTED != service.connection.getState()) && (ConnectionState.CONNECTING != service.connection.getState())) {
				Logger2.log("ihsAPlus", "aplus websocket prepare to start to connect....");
				// current status is offline, start the delayed connect
				if (null == timer) {
					TimerTask connectTask = new DelayedConnectTask(this);
					timer = new Timer();
					timer.schedule(connectTask, delayMillis);
					Logger2.log("ihsAPlus", "after delay time, start connect ......");
				}
			}
		}
	}
}
