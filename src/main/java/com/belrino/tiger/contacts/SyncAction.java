/*
 * Operations ContactSyncManager can start a sync worker with.
 */
package com.belrino.tiger.contacts;

public enum SyncAction {
	RESET_AND_UPLOAD,
	UPLOAD,
	GET_DELTA,
	DELETE,
}
