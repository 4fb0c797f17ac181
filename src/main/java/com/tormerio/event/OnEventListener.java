/*
 * Callback that EventManager calls with each dispatched event of a subscribed type.
 */
package com.tormerio.event;

public interface OnEventListener {
	public void onEvent(AppEvent event);
}
