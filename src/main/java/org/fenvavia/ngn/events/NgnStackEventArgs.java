/*
 * Holds a stack event kind and a phrase, and defines an action name made of the simple class name
 * and a fixed suffix.
 */
package org.fenvavia.ngn.events;

public class NgnStackEventArgs extends NgnEventArgs {
	public static final String ACTION_STACK_EVENT = NgnStackEventArgs.class.getSimpleName() + ".ACTION_STACK_EVENT";

	public NgnStackEventArgs(NgnStackEventTypes eventType, String phrase) {
		this.eventType = eventType;
		this.phrase = phrase;
	}

	public NgnStackEventTypes eventType;
	public String phrase;
}
