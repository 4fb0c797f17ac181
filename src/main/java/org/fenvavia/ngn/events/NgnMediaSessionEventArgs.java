/*
 * Holds a media-session event: the numeric session id, the event kind, a phrase and an SDP string,
 * plus an action name made of the simple class name and a fixed suffix.
 */
package org.fenvavia.ngn.events;

public class NgnMediaSessionEventArgs extends NgnEventArgs {

	public static final String ACTION_SESSION_EVENT = NgnMediaSessionEventArgs.class.getSimpleName() + ".ACTION_SESSION_EVENT";
	
	public NgnMediaSessionEventArgs(long id, NgnMediaSessionEventTypes eventType, String phrase, String sdp){
		this.sessionId = id;
		this.eventType = eventType;
		this.phrase = phrase;
		this.sdp = sdp;
	}
	
	public long sessionId;
	public NgnMediaSessionEventTypes eventType;
	public String phrase;
	public String sdp;
}
