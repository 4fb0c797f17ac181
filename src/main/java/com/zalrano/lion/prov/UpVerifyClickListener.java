/*
 * Send-button handler on UpVerifyActivity. It reads the extras placed by
 * BaseVerifyActivity.startUpVerify, shows progress dialog 100 and asks the account service to bind
 * the number as a TEL address.
 */
package com.zalrano.lion.prov;

import android.content.Intent;
import android.view.View;

import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsType;

class UpVerifyClickListener implements View.OnClickListener {
    final UpVerifyActivity activity;

    UpVerifyClickListener(UpVerifyActivity upVerifyActivity) {
        super();
        activity = upVerifyActivity;
    }

    public void onClick(View view) {
        AccountService ac = PhoneEngine.getInstance().getAccountService();
        Intent intent = activity.getIntent();
        String accountName = intent.getStringExtra("accountName");
        // A missing extra gives null and passes the cast; an extra of another type throws
        // ClassCastException.
        SmsType smstype = (SmsType) intent.getSerializableExtra("upVerifyType");
        intent = activity.getIntent();
        String verifyCode = intent.getStringExtra("verify_code");
        activity.showDialog(100);

        // Binding reuses the code and SMS type chosen when the service first asked for the message
        // to be sent.
        ac.bindAccount(AddressType.TEL, accountName, smstype, verifyCode);

    }
}
