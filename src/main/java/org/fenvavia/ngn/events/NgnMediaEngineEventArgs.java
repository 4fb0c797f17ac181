/*
 * Holds a media-engine event kind and phrase, and defines an action name made of the simple class
 * name plus a fixed suffix.
 */
package org.fenvavia.ngn.events;

public class NgnMediaEngineEventArgs extends NgnEventArgs {

		public static final String ACTION_ENGINE_EVENT = NgnMediaEngineEventArgs.class.getSimpleName() + ".ACTION_ENGINE_EVENT";

	public NgnMediaEngineEventArgs(NgnMediaEngineEventTypes type, String phrase){
		this.type = type;
		this.phrase = phrase;
	}
	
	public NgnMediaEngineEventTypes type;
	public String phrase;
	
	
	
}
