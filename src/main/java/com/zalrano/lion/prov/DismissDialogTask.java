package com.zalrano.lion.prov;

/**
 * Task for dismiss the dialog
 */
class DismissDialogTask implements Runnable {

	/**
	 * Activity reference
	 */
    final ProvisionActivity activity;

	/**
	 * Constructor
	 * @param activity activity reference
	 */
    DismissDialogTask(final ProvisionActivity activity) {
        this.activity = activity;

    }

    @Override
  public void run() {
        // removeDialog also discards the dialog's saved state, so the next showDialog for 100
        // builds it again.
        activity.removeDialog(100);
    }

}
