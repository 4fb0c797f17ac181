/*
 * Shows a prepared alert builder when run; LogoutHandler posts it through runOnUiThread so the
 * dialog is built on the UI thread.
 */
package com.zalrano.lion.setting;

import android.app.AlertDialog;

class ShowDialogRunnable implements Runnable {
    final LogoutHandler handler;
    private final AlertDialog.Builder builder;

    ShowDialogRunnable(LogoutHandler handler, AlertDialog.Builder builder) {
        this.handler = handler;
        this.builder = builder;
    }

    @Override
    public void run() {
        this.builder.show();
    }
}
