/*
 * Dialog button listener that only dismisses its dialog; the stored CreditsActivity is not read in
 * this class.
 */
package com.zalrano.lion.setting;

import android.content.DialogInterface;

class CreditsDismissListener implements DialogInterface.OnClickListener {
  final CreditsActivity activity;

  CreditsDismissListener(CreditsActivity activity) {
      this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
  }

}
