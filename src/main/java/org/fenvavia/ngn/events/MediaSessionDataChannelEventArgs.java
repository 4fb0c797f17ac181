/*
 * Holds one data-channel event of a media session: the channel and stream it concerns, the event
 * kind, a phrase and a description, all set by the constructor.
 */
package org.fenvavia.ngn.events;

public class MediaSessionDataChannelEventArgs extends NgnEventArgs {

	public MediaSessionDataChannelEventArgs(long channelId, int streamId, MediaSessionDataChannelEventTypes type, String phrase, String desc){
		this.channelId = channelId;
		this.streamId = streamId;
		this.eventType = type;
		this.phrase = phrase;
		this.desc = desc;
	}
	
	public MediaSessionDataChannelEventTypes eventType;
	public long channelId;
	public int streamId;
	public String phrase;
	public String desc;
}
