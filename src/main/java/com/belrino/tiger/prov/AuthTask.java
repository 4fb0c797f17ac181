/*
 * Runnable that stores an account id and SMS type and, when run, forwards them to
 * owner.requestVerifyCode.
 */
package com.belrino.tiger.prov;

import com.belrino.tiger.api.SmsType;

class AuthTask implements Runnable {
    final ProvManager owner;
    private final String accountId;
    private final SmsType authType;

    AuthTask(ProvManager owner, String accountId, SmsType authType) {
        this.owner = owner;
        this.accountId = accountId;
        this.authType = authType;
    }

    @Override
    public void run() {
        owner.requestVerifyCode(accountId, authType);
    }
}
