/*
 * Watches for the verification MMS leaving the device. On each change it takes the first row of
 * the controller's sentUri and checks that message's addr rows for the controller's recipient and
 * its parts for a text/plain body equal to messageBody. Only when both match does it clear running
 * and report SUCCESS. Every query goes through queryCursor, which returns null when the controller
 * has no context, and each cursor is closed in a finally block.
 */
package com.zalrano.lion.prov;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.tormerio.log.Logger2;

class SmsObserver extends ContentObserver {
    final MmsVerifier controller;

    public SmsObserver(MmsVerifier controller, Handler handler) {
        super(handler);
        this.controller = controller;
    }

    /**
     * Synchronized on the observer, so queries never overlap. A null return means there is no
     * context or the resolver returned no cursor.
     */
    private synchronized Cursor queryCursor(Uri uri) {
        if (controller.context != null) {
            return controller.context.getContentResolver().query(uri, null, null, null, null);
        } else {
            return null;
        }
    }

    /**
     * Compares the address in row index 1, the second addr row of MMS s, with
     * controller.recipient. A null cursor or fewer than two rows counts as no match.
     */
    private boolean checkTargetAddress(String s) {
        Cursor c = null;
        try {
            Uri uri = Uri.parse(String.format("content://mms/%s/addr/", s));
            c = queryCursor(uri);
            if (c != null && c.moveToPosition(1)) {
                s = c.getString(c.getColumnIndex("address"));
                Logger2.debug((new StringBuilder("checkTargetAddr addr:")).append(s).toString());
                return controller.recipient.equals(s);
            } else {
                return false;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Scans every part of MMS s and returns true at the first text/plain part whose text equals
     * controller.messageBody exactly; otherwise returns false.
     */
    private boolean checkVerifyCodeText(String s) {
        Cursor c = null;
        try {
            Uri uri = Uri.parse(String.format("content://mms/%s/part/", s));
            c = queryCursor(uri);
            if (c != null) {
                while (c.moveToNext()) {
                    s = c.getString(c.getColumnIndex("ct"));
                    Logger2.debug((new StringBuilder("checkVerifyCode attachment_type:")).append(s).toString());
                    if ("text/plain".equals(s)) {
                        s = c.getString(c.getColumnIndex("text"));
                        Logger2.debug("checkVerifyCode mms_text read");

                        if (controller.messageBody.equals(s)) {
                            return true;
                        }
                    }
                }

            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * selfChange is only logged. The parameter is then reused to hold the match result.
     */
    public void onChange(boolean flag) {
        Logger2.info((new StringBuilder("onChange(), selfChange = ")).append(String.valueOf(flag)).toString());
        super.onChange(flag);
        Cursor cursor = null;
        try {
            cursor = queryCursor(controller.sentUri);
            // Nothing has been sent yet, so there is nothing to check; the finally block still
            // closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            boolean flag1;
            String s;
            flag1 = false;
            s = cursor.getString(cursor.getColumnIndex("_id"));
            Logger2.debug((new StringBuilder("mms _id:")).append(s).toString());
            flag = flag1;
            if (s != null) {
                flag = flag1;
                if (checkTargetAddress(s)) {
                    flag = flag1;
                    if (checkVerifyCodeText(s)) {
                        flag = true;
                    }
                }
            }
            // running is cleared before reporting, in the same order TimeoutRunnable uses.
            if (flag) {
                controller.running = false;
                controller.onResult(VerifyResult.SUCCESS);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
