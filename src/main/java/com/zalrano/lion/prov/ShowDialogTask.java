package com.zalrano.lion.prov;

/**
 * Show dialog task
 */
class ShowDialogTask implements Runnable {

	/**
	 * Dialog id
	 */
	private final int dialogId;

	/**
	 * Activity reference
	 */
	final BaseVerifyActivity activity;

	/**
	 * Constructor
	 * @param activity activity reference
	 * @param dialogId dialog id
	 */
	ShowDialogTask(final BaseVerifyActivity activity, final int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;

	}

	@Override
	public void run() {
		// Wraps showDialog in a Runnable so the call can be posted and run later, for example on
		// the UI thread.
		this.activity.showDialog(this.dialogId);

	}

}
