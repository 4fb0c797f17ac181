/*
 * Holds a media-plugin event: the plugin id, kept as a BigInteger, the media type the plugin
 * handles, and the event kind, all set once by the constructor.
 */
package org.fenvavia.ngn.events;

import java.math.BigInteger;

import org.fenvavia.ngn.media.NgnMediaType;

public class NgnMediaPluginEventArgs extends NgnEventArgs {
	
	public static void broadcastEvent(NgnMediaPluginEventArgs args) {
	}
	
	public NgnMediaPluginEventArgs(BigInteger pluginId, NgnMediaType mediaType, NgnMediaPluginEventTypes eventType){
		this.pluginId = pluginId;
		this.mediaType = mediaType;
		this.eventType = eventType;
	}
	
	public NgnMediaType mediaType;
	public BigInteger pluginId;
	public NgnMediaPluginEventTypes eventType;
}
