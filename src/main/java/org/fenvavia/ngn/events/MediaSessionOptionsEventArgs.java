/*
 * Holds an options event for one media session, given by its numeric id and a phrase, plus an
 * action name taken from the simple class name.
 */
package org.fenvavia.ngn.events;

public class MediaSessionOptionsEventArgs extends NgnEventArgs{
	
	public static final String ACTION_OPTION_EVENT = MediaSessionOptionsEventArgs.class.getSimpleName() + ".ACTION_OPTION_EVENT";
	
	public MediaSessionOptionsEventArgs(long sessId , String phrse){
		this.sessionId = sessId;
		this.phrase = phrse;
	}
	
	public long sessionId;
	public String phrase;


}
