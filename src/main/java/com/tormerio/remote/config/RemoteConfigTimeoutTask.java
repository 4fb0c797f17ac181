/*
 * Timer task that ends a pending refresh: it cancels and clears the manager's timer, then reports
 * onRefreshed(false) to every listener.
 */
package com.tormerio.remote.config;

import java.util.TimerTask;

class RemoteConfigTimeoutTask extends TimerTask
{
	final RemoteConfigManager manager;

	RemoteConfigTimeoutTask(RemoteConfigManager manager)
	{
		this.manager = manager;
	}

	public void run()
	{
		if (manager.timer != null)
			manager.timer.cancel();
		manager.timer = null;
		manager.notifyListeners(false);
	}
}
