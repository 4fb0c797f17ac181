/*
 * Swallows the search key in a dialog: onKey returns true for KEYCODE_SEARCH to consume it, and
 * false for every other key so normal dialog handling applies.
 */
package com.zalrano.lion.prov;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Click listener for search key
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {

	/**
	 * Activity reference
	 */
    final BaseVerifyActivity activity;

	/**
	 * constructor
	 * @param activity activity reference
	 */
    SearchKeyListener(final BaseVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
  public boolean onKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return false;
    }

}
