package com.zalrano.lion;

/**
 * Told when the unread counts behind the tab badges may have changed.
 */
public interface RefreshListener {
	public void onChanged();
}
