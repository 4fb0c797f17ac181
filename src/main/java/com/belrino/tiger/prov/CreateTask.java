package com.belrino.tiger.prov;

import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.SmsType;

/**
 * Runnable that runs owner.doAuthentication as a CREATE operation with the captured type, account
 * id, auth type and token.
 */
class CreateTask implements Runnable {

    final ProvManager owner;
    private final AddressType type;
    private final String accountId;
    private final SmsType authType;
    private final String token;

    CreateTask(ProvManager owner, AddressType type, String accountId, SmsType authType, String token) {
        this.owner = owner;
        this.type = type;
        this.accountId = accountId;
        this.authType = authType;
        this.token = token;
    }

    @Override
    public void run() {
        owner.doAuthentication(AccountOperation.CREATE, type, accountId, authType, token);
    }

}
