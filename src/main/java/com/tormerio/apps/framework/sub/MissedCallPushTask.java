/*
 * Runnable that records a missed call from push extras. It takes the caller from the "IMPU" SIP
 * address and the push time, then hands them to the dialer as a SIP-to-SIP call together with the
 * account's first telephone token.
 */
package com.tormerio.apps.framework.sub;

import android.os.Bundle;

import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.util.PhoneNumberUtils;

class MissedCallPushTask implements Runnable {
    private final Bundle bundle;
    final APPPushMsgProcedure procedure;

    MissedCallPushTask(APPPushMsgProcedure procedure, Bundle bundle) {
        this.procedure = procedure;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String number = PhoneNumberUtils.getAccountNameFromSip(bundle.getString("IMPU"));
        Account account = PhoneEngine.getInstance().getAccountService().getAccount();
        // The account is checked again here because the task runs on its own thread, after the
        // service's checks.
        if (account == null) {
            return;
        }
        if (account.hasAddress(AddressType.TEL) == false) {
            return;
        }

        // Takes the first TEL address; the hasAddress check above is what makes get(0) valid.
        String mobileNumber = ((AccountInfo) account.getAddresses(AddressType.TEL).get(0)).getToken();
        // The push timestamp is in seconds
        long time = Long.valueOf(bundle.getString("Timestamp")).longValue() * 1000;

        // A Timestamp of "120" becomes 120000 ms. A missing or non-numeric Timestamp throws
        // NumberFormatException out of run before this call.
        PhoneEngine.getInstance().getDialer().setProperties(number, mobileNumber, time, CallType.SIP_TO_SIP);
    }
}
