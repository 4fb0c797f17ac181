/*
 * Timer task scheduled by APlusService.reconnect on the backoff timer; it calls tryConnect with
 * the force flag it was given.
 */
package com.tormerio.APlus;

import java.util.TimerTask;

class ReconnectTask extends TimerTask {
	final APlusService service;
	private final boolean force;

	ReconnectTask(APlusService service, boolean force) {
		this.service = service;
		this.force = force;
	}

	@Override
	public void run() {
		service.tryConnect(force);
	}
}
