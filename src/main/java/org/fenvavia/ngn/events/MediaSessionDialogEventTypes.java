/*
 * Lists dialog event kinds for a media session; timeout is the only one.
 */
package org.fenvavia.ngn.events;

public enum MediaSessionDialogEventTypes {
	TIMEOUT
}
