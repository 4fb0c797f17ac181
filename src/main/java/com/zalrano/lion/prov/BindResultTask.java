/*
 * Handles the result of an account creation attempt. It first removes dialog 100. On success it
 * turns off auto-restore in the currency manager and posts EarnRewardTask to run 2000 ms later. It
 * then moves to the next screen if the activity is resumed; otherwise it sets firstCallPending
 * instead. Each listed failure result shows its own error dialog id through showDialogOnUiThread.
 */
package com.zalrano.lion.prov;

import android.os.Handler;

import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.belrino.tiger.api.AccountResult;

/**
 * Callback for register result
 */
class BindResultTask implements Runnable {
	
    /**
     * Activity reference
     */
    final BaseVerifyActivity activity;

    /**
     * Account create result
     */
    private final AccountResult result;

	/**
	 * Constructor
	 * @param activity activity reference
	 * @param result account create result
	 */
    BindResultTask(final BaseVerifyActivity activity, final AccountResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
  public void run() {

        this.activity.removeDialog(100);
        // Results not named below show no dialog, but dialog 100 has already been removed.
        switch (result) {
      case CREATE_SUCCESS:
        // The new Handler() below binds to the calling thread's Looper, so this task must run on a
        // thread that has one.
        CurrencyManager.peekInstance().setAutoRestore(false);
        /*
         * Check the paying user type after a short delay
         */
        new Handler().postDelayed(new EarnRewardTask(this), 2000);

        if (((BaseVerifyActivity) this.activity).resumed) {
            this.activity.finishToNextScreen();
        } else {
            this.activity.firstCallPending = true;
        }
        break;

      case CREATE_NETWORK_ERROR:
      case CREATE_FAILED:
        this.activity.showDialogOnUiThread(102);
        break;
      case CREATE_VERIFICATION_ERROR:
        activity.showDialogOnUiThread(103);
        break;
      case CREATE_VERIFICATION_TIMEOUT:
      case CREATE_VERIFY_CODE_NOT_RECEIVED:
          activity.showDialogOnUiThread(104);
          break;
      case CREATE_WRONG_NUMBER:
          activity.showDialogOnUiThread(107);
          break;
    }

    }
}
