/*
 * Lists the kinds of data-channel event that a media session can report.
 */
package org.fenvavia.ngn.events;

public enum MediaSessionDataChannelEventTypes {
	DATA_NONE,
	RX_DATA,
	CHANNEL_DEACTIVE
}
