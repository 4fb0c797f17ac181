/*
 * Acts on a verification outcome on the UI thread. TIME_OUT only drops progress dialog 100.
 * SUCCESS shows progress, binds activity.phoneNumber as a TEL address of type UP_MMS with the
 * code, and relaunches the activity's own class.
 */
package com.zalrano.lion.prov;

import android.content.Intent;

import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsType;

class VerifyResultRunnable implements Runnable {
    final BaseVerifyActivity activity;
    private final VerifyResult result;
    private final String verifyCode;

    VerifyResultRunnable(BaseVerifyActivity baseactivity, VerifyResult verifyResult, String code) {
        super();
        activity = baseactivity;
        result = verifyResult;
        verifyCode = code;
    }

    public void run() {
        switch (result) {
            case TIME_OUT:
                activity.removeDialog(100);
                break;
            case SUCCESS:
                activity.showDialogOnUiThread(100);
                PhoneEngine.getInstance().getAccountService().bindAccount(AddressType.TEL, activity.phoneNumber, SmsType.UP_MMS, verifyCode);
                // Clear-top plus single-top brings the existing instance of this class to the
                // front instead of stacking a new copy.
                Intent intent = new Intent(activity, activity.getClass());
                intent.addFlags(0x4000000);
                intent.addFlags(0x20000000);
                activity.startActivity(intent);
                break;
        }
    }
}
