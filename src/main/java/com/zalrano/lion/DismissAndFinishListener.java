package com.zalrano.lion;

import android.content.DialogInterface;

/**
 * The "no" answer of the out-of-app alert: closes the alert and the page.
 */
class DismissAndFinishListener implements DialogInterface.OnClickListener {
	final EarnCreditPageActivity page;

	DismissAndFinishListener(EarnCreditPageActivity page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		page.finish();
	}
}
