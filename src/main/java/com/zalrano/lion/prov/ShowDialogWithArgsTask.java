package com.zalrano.lion.prov;

import android.os.Bundle;

/**
 * Show dialog and task
 */
class ShowDialogWithArgsTask implements Runnable {

	/**
	 * Dialog Id
	 */
	private final int dialogId;

	/**
	 * Arguments
	 */
	private final Bundle arguments;

	/**
	 * Activity reference
	 */
	final BaseVerifyActivity activity;

	/**
	 * Constructor
	 * @param activity activity
	 * @param dialogId dialog id
	 * @param arguments arguments
	 */
	ShowDialogWithArgsTask(final BaseVerifyActivity activity, final int dialogId, final Bundle arguments) {
		this.activity = activity;
		this.dialogId = dialogId;
		this.arguments = arguments;
	}

	@Override
	public void run() {
		// Same as ShowDialogTask, but the bundle is passed through so the dialog callbacks receive
		// these arguments.
		this.activity.showDialog(this.dialogId, this.arguments);

	}
}
