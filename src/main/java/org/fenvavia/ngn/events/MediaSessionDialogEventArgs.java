/*
 * Holds one dialog event of a media session, with its kind and phrase, and defines an action name
 * made of the simple class name and a fixed suffix.
 */
package org.fenvavia.ngn.events;

public class MediaSessionDialogEventArgs extends NgnEventArgs{

	public static final String ACTION_DIALOG_TIMEOUT_EVENT = MediaSessionDialogEventArgs.class.getSimpleName() + ".ACTION_DIALOG_TIMEOUT_EVENT";

	public MediaSessionDialogEventArgs(MediaSessionDialogEventTypes typ , String phrse){
		this.eventType = typ;
		this.phrase = phrse;
	}
	
	public MediaSessionDialogEventTypes eventType;
	public String phrase;
}
