/*
 * Sync and import outcomes with numeric codes: successes 11 to 16, failures 21 to 25, same last
 * digit for the same operation.
 */
package com.belrino.tiger.contacts;

public enum SyncResult {
	RESET_SUCCESS(11),
	UPLOAD_SUCCESS(12),
	GET_DELTA_SUCCESS(13),
	DELETE_ACCOUNT_SUCCESS(14),
	IMPORT_LOCAL_CONTACT_SUCCESS(15),
	IMPORT_LOCAL_CONTACT_SUCCESS_NO_CHANGES(16),

	RESET_FAIL(21),
	UPLOAD_FAIL(22),
	GET_DELTA_FAIL(23),
	DELETE_ACCOUNT_FAIL(24),
	IMPORT_LOCAL_CONTACT_FAIL(25);

	private int code;

	SyncResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
