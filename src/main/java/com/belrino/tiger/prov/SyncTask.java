/*
 * Runnable that, when run, calls owner.requestSignUp with the stored address type, account id and
 * force-refresh flag, and null as the last argument.
 */
package com.belrino.tiger.prov;

import com.belrino.tiger.api.AddressType;

class SyncTask implements Runnable {

    final ProvManager owner;
    private final AddressType type;
    private final String accountId;
    private final boolean forceRefresh;

    SyncTask(ProvManager owner, AddressType type, String accountId, boolean forceRefresh) {
        this.owner = owner;
        this.type = type;
        this.accountId = accountId;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        owner.requestSignUp(type, accountId, forceRefresh, null);
    }

}
