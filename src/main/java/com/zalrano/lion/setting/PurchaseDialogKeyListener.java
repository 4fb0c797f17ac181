/*
 * Key listener for the purchase progress dialog that reports the search key as handled, so that
 * key does nothing there, and passes every other key on.
 */
package com.zalrano.lion.setting;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PurchaseDialogKeyListener implements DialogInterface.OnKeyListener {
    final PurchaseDialogClickListener owner;

    PurchaseDialogKeyListener( final PurchaseDialogClickListener owner ) {
        this.owner = owner;
    }

    @Override
    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
        return ( keyCode == KeyEvent.KEYCODE_SEARCH );
    }
}
