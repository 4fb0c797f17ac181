/*
 * Wraps a single string value as an event argument.
 */
package org.fenvavia.ngn.events;

public class NgnStringEventArgs extends NgnEventArgs{

	public NgnStringEventArgs(String value){
		this.mValue = value;
	}
	
	public String mValue;
}
