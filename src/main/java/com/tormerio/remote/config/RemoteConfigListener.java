/*
 * Callbacks for the end of a config refresh and for changed config data.
 */
package com.tormerio.remote.config;

public abstract interface RemoteConfigListener
{
	public abstract void onRefreshed(boolean success);

	public abstract void onDataChanged();

	@Deprecated
	public abstract void onRefreshStarted();
}
